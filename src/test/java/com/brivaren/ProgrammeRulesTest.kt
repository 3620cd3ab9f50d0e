/*
 * Robolectric tests for the programme content provider, the lists UpdateProgram builds from stored
 * programmes, and the rules the programme screens rest on: when to sync again, how the list
 * adapter filters and heads rows, how programmes, matches and incidents sort and compare, and when
 * a club counts as chosen. The tests build programmes with `programme` and place them in time with
 * `now` or `at`, so every date is relative to the moment the test class was created. Some tests
 * write straight to the store, then load it with `getFromDatabase` before reading the lists.
 */
package com.brivaren

import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.brivaren.lib.database.DataProvider
import com.brivaren.lib.database.DbHelper
import com.brivaren.lib.model.Club
import com.brivaren.lib.model.Incident
import com.brivaren.lib.model.Match
import com.brivaren.lib.model.Program
import com.brivaren.service.UpdateProgram
import com.brivaren.service.UpdateSport
import com.brivaren.ui.adapters.ProgramListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Calendar
import java.util.Date

/** The programme store, and the rules the programme screens rest on. */
@RunWith(RobolectricTestRunner::class)
class ProgrammeRulesTest {

    private val app by lazy { Host.start() }
    /**
     * Captured once per test instance, so every date built from it in a test shares one reference
     * time.
     */
    private val now = System.currentTimeMillis()

    /**
     * Local midnight plus `hour` hours, `dayOffset` days from today, with minutes, seconds and
     * milliseconds cleared so equal calls give equal dates.
     */
    private fun at(hour: Int, dayOffset: Int = 0) = Calendar.getInstance().apply {
        add(Calendar.DATE, dayOffset)
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    /**
     * Only the fields the tests vary are parameters; the logo URL and away team are fixed.
     */
    private fun programme(home: String, type: String, date: Date, tv: String = "TF1", competition: String = "Ligue 1", homeId: Int = 1) =
        Program(tv, "http://logo", date, home, "B", homeId, 2, type, "", competition, "1")

    @Test
    fun programmeStoreInsertsQueriesUpdatesAndDeletes() {
        val resolver = app.contentResolver
        // The insert returns the new row's URI, and its last segment is the id.
        val id = ContentUris.parseId(resolver.insert(DataProvider.URI_PROGRAM, DataProvider.addProgram(programme("Lens", "direct", Date(now))))!!)
        resolver.insert(DataProvider.URI_PROGRAM, DataProvider.addProgram(programme("Nice", "différé", Date(now))))
        val byId = ContentUris.withAppendedId(DataProvider.URI_PROGRAM, id)
        resolver.query(byId, DataProvider.projection_program, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Lens", it.getString(it.getColumnIndexOrThrow(DbHelper.PROGRAM_COLUMN_HOME)))
            // The date is stored as epoch milliseconds and reads back unchanged.
            assertEquals(now, it.getLong(it.getColumnIndexOrThrow(DbHelper.PROGRAM_COLUMN_DATE)))
            assertEquals(1, it.count)
        }
        assertEquals(1, resolver.update(byId, ContentValues().apply { put(DbHelper.PROGRAM_COLUMN_TV, "M6") }, null, null))
        resolver.query(byId, arrayOf(DbHelper.PROGRAM_COLUMN_TV), null, null, null)!!.use { it.moveToFirst(); assertEquals("M6", it.getString(0)) }
        assertEquals(1, resolver.delete(byId, null, null))
        // After the delete by id only Nice is left, so deleting on the collection URI removes
        // exactly one row.
        assertEquals(1, resolver.delete(DataProvider.URI_PROGRAM, null, null))
        resolver.query(DataProvider.URI_PROGRAM, null, null, null, null)!!.use { assertEquals(0, it.count) }
        // An unknown path and an insert on an item URI must each throw IllegalArgumentException.
        // The AssertionError thrown inside `try` is not of that type, so it escapes and fails the
        // test.
        for (call in listOf<() -> Any?>({ resolver.query(Uri.parse("content://com.brivaren/other"), null, null, null, null) },
                { resolver.insert(byId, ContentValues()) })) {
            try {
                call(); throw AssertionError("an unknown URI is refused")
            } catch (expected: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun storedProgrammesFillTheNowTonightAndFavouriteBucketsAndWomenCanBeHidden() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // One saved team id, 788, with a trailing separator; the live programme's home team has
        // that id.
        prefs.edit().putString(app.getString(R.string.prefs_key_fav_teams), "788/").commit()
        // Started 30 minutes ago, so it counts as on air.
        val live = programme("PSG", "direct", Date(now - 30 * 60_000), homeId = 788)
        // Tonight at 21:00, in a women's competition; tomorrow's 21:00 match must stay out of
        // tonight.
        val tonight = programme("Lyon", "direct", at(21), competition = "D1 Arkema féminine")
        val tomorrow = programme("Nice", "direct", at(21, 1))
        UpdateProgram.saveDatabase(app, listOf(live, tonight, tomorrow))
        UpdateProgram.getFromDatabase(app)
        assertEquals(listOf("PSG"), UpdateProgram.getList(app, UpdateProgram.NOW)!!.map { it.home })
        val evening = { UpdateProgram.getList(app, UpdateProgram.TONIGHT)!!.map { it.home } }
        assertTrue(evening().contains("Lyon") && !evening().contains("Nice"))
        assertEquals(listOf("PSG"), UpdateProgram.getList(app, UpdateProgram.FAVORITE)!!.map { it.home })

        prefs.edit().putBoolean(app.getString(R.string.prefs_key_women_matchs), false).commit()
        // The lambda reads the list again after the preference change, so the women's filter
        // applies when the list is read, with no reload.
        assertFalse(evening().contains("Lyon"))
    }

    @Test
    fun rediffusionsAreTheLaterReplaysOfTheSameMatchInDateOrder() {
        val live = programme("PSG", "direct", Date(now - 60_000))
        val replays = listOf(programme("PSG", "rediffusion", at(10, 2)), programme("psg", "rediffusion", at(10, 1)),
            programme("PSG", "rediffusion", Date(now - 3_600_000)), programme("Lens", "rediffusion", at(10, 1)))
        UpdateProgram.saveDatabase(app, listOf(live) + replays)
        UpdateProgram.getFromDatabase(app)
        // Of the four replays, the past one and Lens's are dropped, and "psg" counts as PSG, so
        // the result is tomorrow's then the next day's, in date order, whatever the input order.
        assertEquals(listOf(at(10, 1), at(10, 2)), UpdateProgram.getRediffusions(app, live)!!.map { it.date })
    }

    @Test
    fun feedIsSyncedAgainOnlyAfterTwoHours() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.edit().putLong("lastUpdate", now - 3_600_000).commit()
        // One hour since the last sync is not enough; three hours is, which fits the two-hour
        // threshold in the test name.
        assertFalse(UpdateProgram.needSynchronization(app))
        Host.freshProcess()
        prefs.edit().putLong("lastUpdate", now - 3 * 3_600_000).commit()
        assertTrue(UpdateProgram.needSynchronization(app))
    }

    @Test
    fun listFiltersByTypeOrChannelAndHeadsEachTypeGroup() {
        // Saved in lower case, so channel matching ignores case.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_key_fav_channels), "canal +#M6").commit()
        val list = listOf(programme("A", "direct", Date(now), "Canal + Sport"), programme("B", "direct", Date(now), "TF1"),
            programme("C", "différé", Date(now), "M6"), programme("D", "rediffusion", Date(now), "Canal +"))
        // Type 1 keeps live, 2 delayed, 3 rediffusions, 10 favourite channels and 0 everything.
        // For 10: A ("Canal + Sport" begins with "canal +"), C (M6) and D (Canal +) are kept, and
        // B on TF1 is not.
        val kept = { type: Int -> Host.programmes(ProgramListAdapter(app, list, type, false)).map { it.home } }
        assertEquals(listOf("A", "B"), kept(1))
        assertEquals(listOf("C"), kept(2))
        assertEquals(listOf("D"), kept(3))
        assertEquals(listOf("A", "C", "D"), kept(10))
        assertEquals(listOf("A", "B", "C", "D"), kept(0))

        val all = ProgramListAdapter(app, list, 0, false)
        val headers = (0 until all.count).map { all.getView(it, null, FrameLayout(app)).findViewById<TextView>(R.id.list_section) }
            .map { if (it.visibility == View.VISIBLE) it.text.toString() else null }
        // B is the second live row, so only the first row of each type group shows a label.
        assertEquals(listOf("Directs", null, "Différés", "Rediffusions"), headers)
    }

    @Test
    fun programmesMatchesAndIncidentsSortInTheirOrder() {
        val sorted = listOf(programme("R", "rediffusion", at(9)), programme("D2", "direct", at(22)),
            programme("F", "différé", at(8)), programme("D1", "direct", at(20))).sorted()
        // Type ranks before time: R airs at 9:00 yet comes last, and the live ones sort by time,
        // 20:00 before 22:00.
        assertEquals(listOf("D1", "D2", "F", "R"), sorted.map { it.home })

        fun match(competition: String?) = Match(1, null, Date(), "", "A", "B", 1, 2, null, null, null, null, competition, null, null)
        assertEquals(listOf("Liga", "Ligue 1", "Serie A"), listOf(match("Serie A"), match("Liga"), match("Ligue 1")).sorted().map { it.competition })
        // A match with no competition compares as equal to any other.
        assertEquals(0, match(null).compareTo(match("Liga")))
        // Incidents sort by minute.
        assertEquals(listOf(3, 45, 90), listOf(90, 3, 45).map { Incident(1, "Goal", null, "p", null, it, 1) }.sorted().map { it.minute })
    }

    @Test
    fun programmesEqualByNamesTypeAndDateAreOneInASet() {
        val lens = programme("Lens", "direct", at(20))
        val same = programme("LENS", "Direct", at(20), tv = "M6", competition = "Coupe de France")
        // Equality ignores the case of home team and type, and ignores channel and competition;
        // equal programmes hash alike, so the set keeps one.
        assertEquals(lens, same)
        assertEquals(1, hashSetOf(lens, same).size)
    }

    @Test
    fun aRowShownAgainForAProgrammeWithoutLogoShowsNone() {
        app
        val list = listOf(programme("A", "direct", Date(now)).apply { image = "http://www.sports-listings.example/logos/canal.png" },
            programme("B", "direct", Date(now)).apply { image = "" })
        val rows = ProgramListAdapter(app, list, 1, false)
        val row = rows.getView(0, null, FrameLayout(app))
        val logo = row.findViewById<ImageView>(R.id.logo_tv)
        Host.waitFor("logo") { logo.drawable }
        // Rebinding the same row, passed as the convert view, to B must clear the logo A loaded.
        rows.getView(1, row, FrameLayout(app))
        assertNull(logo.drawable)
    }

    @Test
    fun feedItemsDatedInAnotherFormatLeaveTheOthersLoaded() {
        Host.withData({
            // The added programme line and the sports line put before the others hold "à
            // confirmer" where the other lines hold a date.
            File(it, "programmes.txt").appendText("0|à confirmer|TF1||Reims|Metz|direct||Ligue 1|1|2|3\n")
            File(it, "sports.txt").run { writeText("à confirmer|Match amical|Amical|Rugby||direct|TF1|\n" + readText()) }
        }) {
            // Seven sports are still loaded with the odd line present.
            assertEquals(7, UpdateSport.getSport().size)
            UpdateProgram.synchronization(app)
        }
        // Today's list still holds PSG and also Reims, so the other lines of the feed are not
        // lost.
        assertTrue(UpdateProgram.getList(app, UpdateProgram.getToday())!!.map { it.home }.containsAll(listOf("PSG", "Reims")))
    }

    @Test
    fun clubIsCheckedWhenItsIdIsAmongTheSavedOnes() {
        // A club is checked when its id is among the saved ids; the empty string in the array is
        // skipped.
        assertTrue(Club(788, "PSG", null, arrayOf("", "200", "788")).checked)
        assertFalse(Club(788, "PSG", null, arrayOf("200")).checked)
        assertFalse(Club(788, "PSG", null, null).checked)
        // A saved id that is not a number makes the constructor throw NumberFormatException.
        try {
            Club(788, "PSG", null, arrayOf("x"))
            throw AssertionError("a saved id that is no number is refused")
        } catch (expected: NumberFormatException) {
        }
    }
}
