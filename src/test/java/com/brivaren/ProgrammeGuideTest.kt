/*
 * Robolectric tests for the programme guide in the main activity. They cover its seven day pages,
 * the sections filtered by broadcast type, the "my channels" choice, the "now" and "tonight"
 * screens, and the details dialog of a programme. `start` reads the lazy `app` before each test so
 * the host is running. `rows` builds every row of a list adapter, with no recycled view. `header`
 * reads the section label a row shows, so the tests check grouping and fading the way a user sees
 * them.
 */
package com.brivaren

import android.content.DialogInterface
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brivaren.lib.model.Program
import com.brivaren.lib.model.Sport
import com.brivaren.service.UpdateProgram
import com.brivaren.ui.adapters.ProgramListAdapter
import com.brivaren.ui.base.BaseAdapter
import com.brivaren.ui.fragments.FragmentProgram
import com.brivaren.ui.match_detail.MatchDetailsActivity
import com.brivaren.ui.tonight.FragmentProgramTonight
import com.brivaren.ui.tonight.SportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** The programme guide, its filters, my channels, now, tonight and a programme's details. */
@RunWith(RobolectricTestRunner::class)
class ProgrammeGuideTest {

    private val app by lazy { Host.start() }

    @Before
    fun start() {
        app
    }

    /**
     * Calls `getView` with a null convert view for each position, so each row is bound fresh in a
     * throwaway parent.
     */
    private fun rows(adapter: ProgramListAdapter) = (0 until adapter.count).map { adapter.getView(it, null, FrameLayout(app)) }

    /**
     * Gives the row's section label only when it is visible, and null otherwise, so a list of
     * results shows where each group starts.
     */
    private fun header(row: View) = row.findViewById<TextView>(R.id.list_section).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun guideSyncsTheFeedAndOpensOnTodayWithGroupedRows() {
        val main = Host.launchMain()
        // The day tabs must match the seven day titles given by UpdateProgram.
        assertEquals(UpdateProgram.getSeventDays(), Host.dayTitles(main))
        val pager = main.findViewById<ViewPager>(R.id.pager)
        // The pager opens on the page whose title is today's.
        assertEquals(UpdateProgram.getToday(), pager.adapter!!.getPageTitle(pager.currentItem))

        val today = Host.page(main, pager.currentItem)
        // Rows are grouped by type, and only the first row of each group shows a label.
        assertEquals(listOf("Directs", "Différés", "Rediffusions"), rows(today).mapNotNull { header(it) })
        val upcoming = Host.programmes(today).indexOfFirst { it.home == "PSG" && it.type == "rediffusion" }
        // A rediffusion still to come keeps full opacity; page 0 below shows past programmes at
        // 0.6.
        assertEquals(1f, rows(today)[upcoming].alpha)
        // yesterday's programmes are over: faded
        assertTrue(rows(Host.page(main, 0)).all { it.alpha == 0.6f })
    }

    @Test
    fun typeSectionsKeepOnlyTheirBroadcastType() {
        val main = Host.launchMain()
        // Each type section is paired with the one broadcast type it must keep.
        for ((section, type) in listOf(R.id.section_direct to "direct", R.id.section_differe to "différé", R.id.section_rediffusion to "rediffusion")) {
            Host.section<FragmentProgram>(main, section)
            val days = Host.dayTitles(main)
            val shown = days.indices.map { Host.page(main, it) }
            // Checking that something is shown keeps the `all` checks below from passing on empty
            // lists.
            assertTrue(shown.sumOf { it.count } > 0)
            assertTrue(shown.flatMap { Host.programmes(it) }.all { it.type == type })
            // Inside a single-type section no row shows a group label.
            assertTrue(shown.flatMap { rows(it) }.all { header(it) == null })
        }
    }

    @Test
    fun myChannelsAsksForChannelsThenKeepsOnlyThem() {
        val main = Host.launchMain()
        Host.section<FragmentProgram>(main, R.id.section_my_channels)
        // A lambda, so each use looks the dialog up again instead of holding one that may have
        // been replaced.
        val dialog = { Host.dialog<AlertDialog>(main) }
        val list = dialog().listView
        // Clicking row 5 checks it; the next line confirms that row 5 is "Canal +".
        list.performItemClick(list.adapter.getView(5, null, list), 5, 5)
        assertEquals("Canal +", list.adapter.getItem(5))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The saved favourite channels hold just "Canal +" after confirming.
        Host.waitFor("saved") { PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.prefs_key_fav_channels), null) == "Canal +" }

        val shown = Host.waitFor("my channels") {
            Host.dayTitles(main).indices.flatMap { Host.programmes(Host.page(main, it)) }.takeIf { it.isNotEmpty() }
        }
        // A prefix test, so channels whose names start with "Canal +" are kept too.
        assertTrue(shown.all { it.tv.startsWith("Canal +") })
        // the menu opens the choice again, with the saved channels checked
        Host.waitFor("closed") { main.supportFragmentManager.findFragmentByTag("dialog") == null }
        shadowOf(main).clickMenuItem(R.id.menu_fav)
        // The dialog reopens with the saved choice, row 5, already checked.
        Host.waitFor("dialog again") { dialog().isShowing && dialog().listView.isItemChecked(5) }
    }

    @Test
    fun nowListsTheProgrammesOnAir() {
        val main = Host.launchMain()
        Host.dayTitles(main)
        Host.section<androidx.fragment.app.Fragment>(main, R.id.section_now)
        val list = main.findViewById<ListView>(R.id.list)
        // The feed's PSG live match is on air when the test runs.
        assertTrue(Host.programmes(list.adapter).any { it.home == "PSG" && it.type == "direct" })
    }

    @Test
    fun nowNamesTodaysNextMatchWhenNothingIsOnAir() {
        // A fresh `lastUpdate` keeps the app from syncing the feed again, which would replace the
        // single programme saved below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastUpdate", System.currentTimeMillis()).commit()
        val soon = Date(System.currentTimeMillis() + 60_000)
        // The only stored programme starts one minute from now, so nothing is on air.
        UpdateProgram.saveDatabase(app, listOf(Program("TF1", "http://logo", soon, "Nice", "Lens", 709, 613, "direct", "", "Ligue 1", "1")))
        val main = Host.launchMain()
        Host.dayTitles(main)
        Host.section<androidx.fragment.app.Fragment>(main, R.id.section_now)
        val message = main.findViewById<TextView>(R.id.tv_no_match)
        assertEquals(View.VISIBLE, message.visibility)
        // The start time in the middle of the message is not checked, only the teams and the
        // channel.
        assertTrue(message.text.toString(), message.text.contains("Le prochain match (Nice - Lens)") && message.text.endsWith("sur TF1."))
    }

    @Test
    fun tonightShowsEveningFootballAndOtherSportsGrouped() {
        val main = Host.launchMain()
        Host.section<androidx.fragment.app.Fragment>(main, R.id.section_tonight)
        val pager = main.findViewById<ViewPager>(R.id.pager)
        // The tonight pager has exactly two pages: football and other sports.
        assertEquals(listOf("Foot", "Sports"), (0..1).map { pager.adapter!!.getPageTitle(it) })
        val foot = Host.waitFor("tonight") { pager.findViewById<ListView>(R.id.list)?.adapter }
        // Both of Lyon's evening football matches appear in the first page.
        assertTrue(Host.programmes(foot).map { it.home + " - " + it.away }.containsAll(listOf("Lyon - Juventus", "Lyon - PSG")))

        pager.currentItem = 1
        val sports = Host.waitFor("sports") {
            val adapter = pager.findViewById<RecyclerView>(R.id.recycler_view)?.adapter as BaseAdapter?
            adapter?.takeIf { it.itemCount > 0 }
        }
        val items = (0 until sports.itemCount).map { sports.getItem<Any>(it) }
        // The sports adapter mixes type labels (strings) with Sport items; each item is mapped to
        // its type, so the list reads label, then its items: three live, then two rediffusions.
        assertEquals(listOf("Directs", "direct", "direct", "direct", "Rediffusions", "rediffusion", "rediffusion"), items.map { (it as? Sport)?.type ?: it })

        // the pages go with the section
        Host.section<androidx.fragment.app.Fragment>(main, R.id.section_now)
        // Leaving the section removes both tonight page fragments from the activity.
        assertTrue(main.supportFragmentManager.fragments.none { it is FragmentProgramTonight || it is SportFragment })
    }

    @Test
    fun programmeDetailsShowRediffusionsCalendarAndMatch() {
        val main = Host.launchMain()
        Host.dayTitles(main)
        Host.section<androidx.fragment.app.Fragment>(main, R.id.section_now)
        val list = main.findViewById<ListView>(R.id.list)
        val live = Host.programmes(list.adapter).indexOfFirst { it.home == "PSG" }
        // Clicking the live PSG row opens a details dialog for it.
        list.performItemClick(list.adapter.getView(live, null, list), live, live.toLong())
        val dialog = Host.dialog<android.app.Dialog>(main)
        val view = dialog.window!!.decorView
        assertEquals("PSG - Marseille", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Ligue 1", view.findViewById<TextView>(R.id.competition).text.toString())
        // The time line ends with the broadcast type.
        assertTrue(view.findViewById<TextView>(R.id.list_program_hour).text.endsWith(", direct"))
        // later rediffusions of this match: tomorrow 10:00 at least
        Host.waitFor("rediffusions") { Host.texts(view.findViewById(R.id.rediffContainer)).any { it.contains("à 10:00") } }

        // The calendar button starts an ACTION_EDIT intent whose title is "home - away (channel)".
        view.findViewById<Button>(R.id.add_to_calendar).performClick()
        val calendar = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_EDIT, calendar.action)
        assertEquals("PSG - Marseille (Canal +)", calendar.getStringExtra(CalendarContract.Events.TITLE))

        val seeMatch = view.findViewById<Button>(R.id.see_match)
        // The match button stays disabled until the match data has loaded.
        Host.waitFor("match loaded") { seeMatch.isEnabled }
        seeMatch.performClick()
        val details = shadowOf(main).nextStartedActivity
        assertEquals(MatchDetailsActivity::class.java.name, details.component!!.className)
        // The intent carries the match id as an Int extra, here 9001.
        assertEquals(9001, details.getIntExtra(Extras.MATCH_ID, 0))
    }
}
