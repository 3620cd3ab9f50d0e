package com.brivaren.ui.match_detail

import android.os.Bundle
import com.brivaren.Extras
import com.brivaren.ui.base.BaseActivity

/**
 * Shows the details of the match whose ref is the intent's "match_ref" extra.
 */
class MatchDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, FragmentMatchDetails.newInstance(intent.getIntExtra(Extras.MATCH_ID, 0)))
                .commit()
        }
    }
}
