/*
 * Base activity that opens links in a custom tab and keeps the custom tabs service bound while it
 * is started. The helper is created in onCreate, bound in onStart and unbound in onStop.
 * startCustomTab builds the tab intent on the helper's session.
 */
package com.brivaren.ui.base

import android.os.Bundle
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.brivaren.lib.IntentFactory
import com.brivaren.lib.utils.customTabs.CustomTabActivityHelper

abstract class BaseCustomTabActivity : BaseActivity() {

    private var customTabActivityHelper: CustomTabActivityHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        customTabActivityHelper = CustomTabActivityHelper()
    }

    override fun onStart() {
        super.onStart()
        customTabActivityHelper?.bindCustomTabsService(this)
    }

    override fun onStop() {
        super.onStop()
        customTabActivityHelper?.unbindCustomTabsService(this)
    }

    fun startCustomTab(uri: Uri) {
        val browserIntent = IntentFactory.getBrowserIntent(uri)
        // Both non-null assertions in this method need onCreate to have run first.
        val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder(customTabActivityHelper!!.session)
            .enableUrlBarHiding()
            .addDefaultShareMenuItem()
            .build()

        // If mayLaunchUrl returns false, the plain browser intent opens the page instead of a
        // custom tab.
        if (customTabActivityHelper!!.mayLaunchUrl(uri, null, null)) {
            CustomTabActivityHelper.openCustomTab(this, customTabsIntent, uri, browserIntent)
        } else {
            startActivity(browserIntent)
        }
    }
}
