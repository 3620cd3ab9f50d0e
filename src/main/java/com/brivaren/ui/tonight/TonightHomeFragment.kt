/*
 * Shows tonight's pages in a ViewPager with a tab bar. onViewCreated attaches a
 * TonightPagerAdapter and links the tabs to the pager, so the tabs take their titles and count
 * from the adapter.
 */
package com.brivaren.ui.tonight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.brivaren.R

class TonightHomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_viewpager_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vPager: ViewPager = view.findViewById(R.id.pager)
        val tabs: TabLayout = view.findViewById(R.id.tab_layout)

        // childFragmentManager nests the page fragments inside this fragment, so they follow its
        // lifecycle.
        vPager.adapter = TonightPagerAdapter(childFragmentManager)
        tabs.tabGravity = TabLayout.GRAVITY_FILL
        tabs.tabMode = TabLayout.MODE_FIXED
        // This must come after the adapter is set, because the tabs are built from that adapter's
        // pages and titles.
        tabs.setupWithViewPager(vPager)
    }

    companion object {

        fun newInstance() = TonightHomeFragment()
    }
}
