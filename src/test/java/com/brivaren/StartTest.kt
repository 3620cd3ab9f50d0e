package com.brivaren

import com.brivaren.ui.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensTheProgrammeGuide() {
        Host.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.waitFor("tabs") { activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)?.tabCount?.takeIf { it > 0 } }
        assertTrue(activity.title.isNotEmpty())
    }
}
