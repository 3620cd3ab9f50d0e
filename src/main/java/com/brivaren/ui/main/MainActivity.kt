/*
 * Hosts the app's sections one fragment at a time in the content view and switches between them
 * from the options menu, with the programme guide first. At start it also initialises ads and
 * loads the alerts feed off the main thread. It then shows each alert not seen before as a dialog
 * and records its id in a private preference file.
 */
package com.brivaren.ui.main

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.brivaren.Constants
import com.brivaren.R
import com.brivaren.lib.IntentFactory
import com.brivaren.lib.utils.AdManager
import com.brivaren.service.AlertService
import com.brivaren.ui.base.BaseCustomTabActivity
import com.brivaren.ui.fragments.FragmentMatch
import com.brivaren.ui.fragments.FragmentProgram
import com.brivaren.ui.fragments.FragmentProgramNow
import com.brivaren.ui.news.NewsHomeFragment
import com.brivaren.ui.tonight.TonightHomeFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher screen: shows one section at a time, the programme guide first. The menu reaches
 * the other sections and the settings.
 */
class MainActivity : BaseCustomTabActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is recreated, the fragment manager restores the shown section, so only
        // a first start puts the guide in.
        if (savedInstanceState == null) {
            showSection(R.id.section_programs)
        }
        AdManager.initSDK(this)
        // The load runs on the IO dispatcher, and the dialogs are built back on the main thread
        // once it ends.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) { AlertService.getAlerts(applicationContext) }
            showAlerts()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The parent's items are inflated first and menu_main's items are added after them.
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_settings) {
            startActivity(IntentFactory.getParametersIntent(this))
            return true
        }
        // Menu ids that name no section fall through to the parent, so its items still work.
        return showSection(item.itemId) || super.onOptionsItemSelected(item)
    }

    /**
     * Replaces the shown section with the one of that menu id; false for an id that names none.
     */
    fun showSection(sectionId: Int): Boolean {
        // The else branch returns from the method before anything is replaced. Every other id
        // builds a new fragment paired with its title; for example, section_news gives
        // NewsHomeFragment.
        val (title: Int, fragment: Fragment) = when (sectionId) {
            R.id.section_programs -> R.string.section_programs to FragmentProgram.newInstance(0)
            R.id.section_direct -> R.string.section_direct to FragmentProgram.newInstance(1)
            R.id.section_differe -> R.string.section_differe to FragmentProgram.newInstance(2)
            R.id.section_rediffusion -> R.string.section_rediffusion to FragmentProgram.newInstance(3)
            R.id.section_my_channels -> R.string.section_my_channels to FragmentProgram.newInstance(10)
            R.id.section_now -> R.string.section_now to FragmentProgramNow()
            R.id.section_tonight -> R.string.section_tonight to TonightHomeFragment.newInstance()
            R.id.section_results -> R.string.section_results to FragmentMatch()
            R.id.section_news -> R.string.section_news to NewsHomeFragment()
            else -> return false
        }
        setTitle(title)
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        return true
    }

    /**
     * Each alert is shown once: its id is kept once it has been shown.
     */
    private fun showAlerts() {
        // The alerts arrive after the network load, and by then the activity may have closed, in
        // which case no dialog is built.
        if (isFinishing || isDestroyed) return
        val shown = getSharedPreferences(Constants.PREFS_NAME_ALERTS, Context.MODE_PRIVATE)
        // A null list shows nothing. Each id is marked before its dialog appears, so the alert is
        // not shown again even if the user never taps it.
        AlertService.listAlerts.orEmpty().filterNot { shown.getBoolean(it.id, false) }.forEach { alert ->
            shown.edit().putBoolean(alert.id, true).apply()
            val dialog = AlertDialog.Builder(this)
                .setMessage(alert.message)
                .setPositiveButton(android.R.string.ok, null)
            // The link button appears only for an alert that has a link, and passes it to
            // startCustomTab.
            alert.link?.let { link ->
                dialog.setNeutralButton(R.string.open_link) { _, _ -> startCustomTab(Uri.parse(link)) }
            }
            dialog.show()
        }
    }
}
