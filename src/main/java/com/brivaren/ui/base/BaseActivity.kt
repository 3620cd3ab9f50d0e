package com.brivaren.ui.base

import android.view.Menu
import android.view.MenuItem
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.brivaren.R

/**
 * Activity with a refresh item in its action bar. The fragment shown in the content view reloads
 * when it is tapped, and the item turns into a progress wheel while a screen synchronizes.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var refreshItem: MenuItem? = null
    private var refreshing = false

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_refresh, menu)
        refreshItem = menu.findItem(R.id.menu_refresh)
        // A state set before the menu existed is shown now.
        setRefreshActionItemState(refreshing)
        return super.onCreateOptionsMenu(menu)
    }

    fun setRefreshActionItemState(refreshing: Boolean) {
        this.refreshing = refreshing
        refreshItem?.actionView = if (refreshing) ProgressBar(this) else null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_refresh) {
            // A screen with its own refresh handler uses it; the others reload their content.
            val shown = supportFragmentManager.findFragmentById(android.R.id.content)
            if (shown?.onOptionsItemSelected(item) != true) {
                (shown as? BaseFragment)?.loadContent()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
