/*
 * Robolectric tests that drive the launcher activity through the Host helper, calling Host.start()
 * before Host.launchMain() in each test. The first test checks the default guide, the type code
 * each programme section sets, the fragment class of the other sections, the title after the last
 * one, and that the settings item starts ParametersActivity. The second uses the refresh item's
 * action view as a busy sign: it waits for it to clear, clicks refresh, expects it set, then waits
 * for it to clear again.
 */
package com.brivaren

import androidx.fragment.app.Fragment
import com.brivaren.ui.fragments.FragmentMatch
import com.brivaren.ui.fragments.FragmentProgram
import com.brivaren.ui.fragments.FragmentProgramNow
import com.brivaren.ui.news.NewsHomeFragment
import com.brivaren.ui.parameters.ParametersActivity
import com.brivaren.ui.tonight.TonightHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher screen, its sections, refresh and settings. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherShowsTheGuideAndReachesEverySection() {
        Host.start()
        val main = Host.launchMain()
        assertEquals("Programme TV", main.title)
        assertEquals(0, (main.supportFragmentManager.findFragmentById(android.R.id.content) as FragmentProgram).type)

        // Programme sections share FragmentProgram and differ only by its type code; for example,
        // section_my_channels gives 10.
        val sections = listOf(R.id.section_direct to 1, R.id.section_differe to 2, R.id.section_rediffusion to 3, R.id.section_my_channels to 10)
        for ((id, type) in sections) {
            assertEquals(type, Host.section<FragmentProgram>(main, id).type)
        }
        val others = listOf(R.id.section_now to FragmentProgramNow::class, R.id.section_tonight to TonightHomeFragment::class,
            R.id.section_results to FragmentMatch::class, R.id.section_news to NewsHomeFragment::class)
        for ((id, kind) in others) {
            assertEquals(kind, Host.section<Fragment>(main, id)::class)
        }
        // The title follows the last section shown, which is news here.
        assertEquals("Actualités", main.title)

        shadowOf(main).clickMenuItem(R.id.menu_settings)
        assertEquals(ParametersActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun refreshReloadsTheShownSection() {
        Host.start()
        val main = Host.launchMain()
        // results have a refresh handler of their own, news reload through loadContent
        for (id in listOf(R.id.section_results, R.id.section_news)) {
            Host.section<Fragment>(main, id)
            // Looked up again on each call, so every check reads the item from the current options
            // menu.
            val refresh = { shadowOf(main).optionsMenu.findItem(R.id.menu_refresh) }
            Host.waitFor("loaded") { refresh().actionView == null }
            shadowOf(main).clickMenuItem(R.id.menu_refresh)
            assertNotNull("synchronizing after refresh", refresh().actionView)
            Host.waitFor("reloaded") { refresh().actionView == null }
        }
    }
}
