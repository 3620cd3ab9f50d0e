package com.brivaren.ui.base

import androidx.fragment.app.Fragment

/**
 * A screen whose content can be reloaded, and whose synchronizing state shows on the activity's
 * refresh item.
 */
abstract class BaseFragment : Fragment() {

    open fun loadContent() {
    }

    fun setSynchronizing(synchronizing: Boolean) {
        (activity as? BaseActivity)?.setRefreshActionItemState(synchronizing)
    }
}
