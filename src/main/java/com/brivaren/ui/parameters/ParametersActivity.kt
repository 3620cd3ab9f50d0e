package com.brivaren.ui.parameters

import android.os.Bundle
import com.brivaren.R
import com.brivaren.ui.base.BaseActivity

/**
 * Sets the title before inflating the parameters layout as this activity's content.
 */
class ParametersActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.parameters)
        setContentView(R.layout.parameters)
    }
}
