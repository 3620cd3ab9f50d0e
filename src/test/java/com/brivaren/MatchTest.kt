/*
 * Drives the results screen, the match details screen and UpdateMatch directly against the served
 * fixtures, and asserts on what adapters and views show. Each test starts Host through the lazy
 * app property, which resets the app's singletons. The shown helper keeps the main looper running
 * until the adapter has matches, because the fixtures load asynchronously.
 */
package com.brivaren

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.HeaderViewListAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.brivaren.lib.IntentFactory
import com.brivaren.lib.model.Match
import com.brivaren.service.UpdateMatch
import com.brivaren.ui.adapters.MatchDetailsListAdapter
import com.brivaren.ui.adapters.MatchListAdapter
import com.brivaren.ui.fragments.FragmentMatch
import com.brivaren.ui.match_detail.MatchDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/** Results by date and a match's details, and the fixtures service's rules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MatchTest {

    private val app by lazy { Host.start() }

    /**
     * day(-2) is two days before today.
     */
    private fun day(offset: Int) = Calendar.getInstance().apply { add(Calendar.DATE, offset) }

    private fun shown(list: ListView) = Host.waitFor("matches") {
        val adapter = list.adapter as MatchListAdapter
        (0 until adapter.count).map { adapter.getItem(it) as Match }.takeIf { it.isNotEmpty() }
    }

    @Test
    fun resultsOfADayThePreviousDayAndAPickedDate() {
        // Touching app starts Host before the launcher opens, so the feeds are served from the
        // screen's first load.
        app
        val main = Host.launchMain()
        Host.section<FragmentMatch>(main, R.id.section_results)
        val list = main.findViewById<ListView>(R.id.list_match)
        val today = shown(list)
        assertTrue(today.map { it.ref }.containsAll(listOf(9015, 9016, 9002)))
        assertEquals(today.map { it.competition }.sorted(), today.map { it.competition })
        val rows = today.indices.map { list.adapter.getView(it, null, list) }
        // Finds a row by match ref, because the shown order comes from the competition sort, not
        // from the refs.
        val label = { ref: Int -> rows[today.indexOfFirst { it.ref == ref }].findViewById<TextView>(R.id.item_results_date).text.toString() }
        assertEquals("Mi-temps", label(9015))
        assertEquals("Reporté", label(9016))
        assertEquals("début du match à 20h45", label(9002))
        assertEquals("1 - 1", rows[today.indexOfFirst { it.ref == 9015 }].findViewById<TextView>(R.id.item_score).text.toString())
        // one header a competition
        val headers = rows.map { it.findViewById<TextView>(R.id.list_section_match) }.filter { it.visibility == View.VISIBLE }
        // Only a competition's first row shows its header, prefixed by three spaces: competitions
        // L1, L1, L2 give the headers "   L1" and "   L2".
        assertEquals(today.map { it.competition }.distinct().map { "   $it" }, headers.map { it.text.toString() })

        // The previous-day button reloads the list with the matches of the day before, and its
        // first row is a finished match.
        main.findViewById<ImageButton>(R.id.match_prev).performClick()
        assertTrue(shown(list).map { it.ref }.containsAll(listOf(9101, 9102, 9103)))
        assertEquals("Terminé", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.item_results_date).text.toString())

        main.findViewById<Button>(R.id.match_date).performClick()
        val picked = day(-2)
        // The date button shows a DatePickerDialog under the tag "dialog", which Host.dialog waits
        // for.
        val picker = Host.dialog<DatePickerDialog>(main)
        picker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Once the new day is applied, the button's label shows the chosen date as dd MMM yyyy in
        // the default locale.
        Host.waitFor("picked date") { main.findViewById<Button>(R.id.match_date).text == SimpleDateFormat("dd MMM yyyy").format(picked.time) }
        val matches = shown(list)
        assertEquals(listOf(9104, 9105), matches.map { it.ref }.sorted())

        // Tapping a match starts the details activity with that match's ref as the MATCH_ID extra.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val details = shadowOf(main).nextStartedActivity
        assertEquals(MatchDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(matches[0].ref, details.getIntExtra(Extras.MATCH_ID, 0))
    }

    @Test
    fun unreadableFixturesShowTheErrorMessage() {
        val main = Host.launchMain()
        val results = Host.section<FragmentMatch>(main, R.id.section_results)
        // The fixtures for thirty days ahead cannot be read, and the screen reports this through a
        // toast.
        results.setCurrentDate(day(30).time)
        Host.waitFor("error") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_synchronize_calendar) }
        // The same load called directly throws with the toast's text as its message and leaves the
        // match list empty.
        try {
            UpdateMatch.loadMatch(app, SimpleDateFormat("dd/MM/yyyy").format(day(30).time))
            fail("a match without its away club aborts the load")
        } catch (e: Exception) {
            assertEquals(app.getString(R.string.error_synchronize_calendar), e.message)
        }
        assertTrue(UpdateMatch.listMatch.isEmpty())
    }

    @Test
    fun nullTextsStayNullAndTheListIsOrderedByCompetition() {
        // Values missing from the fixtures stay null on the Match.
        UpdateMatch.loadMatch(app, SimpleDateFormat("dd/MM/yyyy").format(day(0).time))
        val notStarted = UpdateMatch.listMatch.first { it.ref == 9002 }
        assertNull(notStarted.journee)
        assertNull(notStarted.status)
        assertNull(notStarted.minutes)
        assertNull(UpdateMatch.listMatch.first { it.ref == 9015 }.tv)
        assertNull(notStarted.nbButClubDomicile)
        assertEquals(UpdateMatch.listMatch.map { it.competition }.sorted(), UpdateMatch.listMatch.map { it.competition })

        assertTrue(UpdateMatch.loadMatchRef(app, 9101))
        assertEquals("Monaco", UpdateMatch.currentMatch.clubExterieur)
        // An unknown ref returns false and leaves currentMatch as the last match loaded, 9101.
        assertTrue(!UpdateMatch.loadMatchRef(app, 1))
        assertEquals(9101, UpdateMatch.currentMatch.ref)
    }

    @Test
    fun matchDetailsShowTheHeaderAndAnIconPerIncident() {
        // Loads 9001 into UpdateMatch.currentMatch before the activity for the same ref opens.
        UpdateMatch.loadMatchRef(app, 9001)
        val activity = Robolectric.buildActivity(MatchDetailsActivity::class.java, IntentFactory.getMatchDetailIntent(app, 9001)).setup().get()
        val list = Host.waitFor("details") { activity.supportFragmentManager.findFragmentById(android.R.id.content)?.view as ListView? }
        // The adapter comes wrapped in a HeaderViewListAdapter because the list has a header view;
        // waiting for a count above zero means waiting for the incidents.
        val incidents = Host.waitFor("incidents") {
            ((list.adapter as HeaderViewListAdapter).wrappedAdapter as MatchDetailsListAdapter).takeIf { it.count > 0 }
        }
        // Child 0 is the header, with the home club, score, minute and away club.
        assertTrue(Host.texts(list.getChildAt(0)).containsAll(listOf("PSG", "2 - 1", "67'", "Marseille")))

        // Goal and Penalty share one icon, and VAR gets a blank one.
        val icons = mapOf("Goal" to R.drawable.but, "Card Yellow" to R.drawable.cj, "Own Goal" to R.drawable.csc,
            "Substitution" to R.drawable.remp, "Penalty" to R.drawable.but, "Card 2nd Yellow" to R.drawable.cjr,
            "Card Red" to R.drawable.cr, "Penalty Missed" to R.drawable.penrate, "VAR" to R.drawable.blank)
        val rows = (0 until incidents.count).map { incidents.getView(it, null, list) }
        assertEquals(listOf(12, 20, 34, 46, 55, 58, 60, 63, 65), rows.map { it.findViewById<TextView>(R.id.minute).text.toString().removeSuffix("'").toInt() })
        // Icons are compared by the pixel at 16,16 of the shown bitmap and of the decoded
        // resource, one per incident, in the order of the minutes above.
        val shownIcons = rows.map { ((it.findViewById<ImageView>(R.id.img_details).drawable as BitmapDrawable).bitmap.getPixel(16, 16)) }
        val expected = listOf("Goal", "Card Yellow", "Own Goal", "Substitution", "Penalty", "Card 2nd Yellow", "Card Red", "Penalty Missed", "VAR")
            .map { BitmapFactory.decodeResource(app.resources, icons.getValue(it)).getPixel(16, 16) }
        assertEquals(expected, shownIcons)
        // The fourth row, the substitution, names the player going off.
        assertEquals("Dembélé", rows[3].findViewById<TextView>(R.id.playerOut).text.toString())
        // The VAR row hides the player name.
        assertEquals(View.GONE, rows[8].findViewById<TextView>(R.id.player).visibility)

        // The refresh click must turn the item into a progress wheel before it returns, and the
        // wheel goes away once synchronizing ends.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh)
        assertNotNull(shadowOf(activity).optionsMenu.findItem(R.id.menu_refresh).actionView)
        Host.waitFor("refreshed") { shadowOf(activity).optionsMenu.findItem(R.id.menu_refresh).actionView == null }
    }
}
