/*
 * Supplies the two pages of tonight's pager, football first and then other sports, as a new
 * fragment each time a page is created.
 */
package com.brivaren.ui.tonight

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * With this behavior only the visible page is resumed, and the other page is held at STARTED.
 */
class TonightPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // Any position other than 0 gives the sports page. getCount limits positions to 0 and 1.
        return when (position) {
            0 -> FragmentProgramTonight.newInstance()
            else -> SportFragment.newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "Foot"
            else -> "Sports"
        }
    }

    override fun getCount() = 2
}
