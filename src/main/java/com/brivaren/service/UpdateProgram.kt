/*
 * Keeps an in-memory TV sports guide, grouped by French day label, and refreshes it from a network
 * XML feed. synchronization downloads the feed, parseData turns each item into a Program,
 * saveDatabase replaces the content-provider table, and getFromDatabase rebuilds the map from that
 * table. While rebuilding, getFromDatabase also fills the NOW, TONIGHT and FAVORITE lists. Readers
 * call getList, getRediffusions and nextMatch, and a preference can hide women's competitions from
 * their results. The shared state is map, lastUpdate, isFirstLoad and myTeams, and the three
 * methods that write it are @Synchronized on this object.
 */
package com.brivaren.service

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import com.brivaren.Constants
import com.brivaren.R
import com.brivaren.lib.database.DataProvider
import com.brivaren.lib.database.DbHelper
import com.brivaren.lib.model.Program
import com.brivaren.receiver.AlarmMatchNotification
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NodeList

object UpdateProgram {

    /**
     * These keys sit in the same map as the day labels, so getList(context, NOW) returns programs
     * in progress, TONIGHT returns evening programs and FAVORITE returns programs involving a
     * favorite team.
     */
    const val NOW = "now"
    const val TONIGHT = "tonight"
    const val FAVORITE = "favorite"

    /*****  GLOBAL VARIABLES AND CONSTANT  *****/
    private val timeToUpdate = 3600000 * 2
    // Rebuilt whole by getFromDatabase, then swapped in, so readers never see a half-built map.
    @Volatile private var map = HashMap<String, ArrayList<Program>>()
    /**
     * Parses the date_match text of the feed; it is shared, but only parseData uses it, and
     * parseData runs only inside the synchronized synchronization.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE)
    /**
     * Time of the last download that yielded programs; it is loaded lazily from preferences by
     * needSynchronization and set by synchronization.
     */
    private var lastUpdate: Date? = null
    /**
     * Cached on the first filterWomen call and reused afterwards.
     */
    private var preferences: SharedPreferences? = null
    // a new formatter each time: day keys are made on the main and background threads at once
    private val sdfDay get() = SimpleDateFormat("EEEE dd", Locale.FRANCE)
    /**
     * While true, the next getFromDatabase rereads the favorite teams and schedules reminders for
     * the FAVORITE list.
     */
    private var isFirstLoad = true
    /**
     * Favorite team ids taken from preferences; while null, no program can enter the FAVORITE
     * list.
     */
    private var myTeams: MutableList<Int>? = null
    var currentProgram: Program? = null

    /**
     * Formats today's date the same way as the map keys, e.g. Saturday the 14th gives "Samedi 14",
     * so the result can be passed straight to getList.
     */
    fun getToday(): String {
        val calendar = Calendar.getInstance()
        return sdfDay.format(calendar.time).replaceFirstChar { it.uppercase(Locale.FRANCE) }
    }

    /**
     * The range 0..7 gives eight labels, starting at yesterday: if today is Saturday 14, the list
     * runs from "Vendredi 13" to "Vendredi 20". Calendar.add carries over month ends.
     */
    fun getSeventDays(): List<String> {
        val days: MutableList<String> = mutableListOf()
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_MONTH, -1)
        for (i in 0..7) {
            days.add(sdfDay.format(cal.time).replaceFirstChar { it.uppercase(Locale.FRANCE) })
            cal.add(Calendar.DAY_OF_MONTH, +1)
        }
        return days
    }

    /**
     * Returns true when no sync has been recorded or when the two-hour delay has passed; a stored
     * value of 0 means no sync was ever saved.
     */
    fun needSynchronization(context: Context): Boolean {
        val date = Date()
        if (lastUpdate == null) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val timeLastUpdate = preferences.getLong(Constants.PREFS_KEY_LAST_SYNC, 0)
            if (timeLastUpdate != 0L) {
                lastUpdate = Date(timeLastUpdate)
            }
        }

        // After a sync at 10:00, this returns false up to and including 12:00:00.000 and true from
        // 12:00:00.001 on.
        return !(lastUpdate != null && date.time <= lastUpdate!!.time + timeToUpdate)
    }

    /**
     * Returns null when the key is absent, for instance a day without programs or a label written
     * in another form.
     */
    fun getList(appContext: Context, day: String): List<Program>? {
        return filterWomen(appContext, map[day])
    }

    /**
     * When the women's matches preference is off (it defaults to on), drops programs whose
     * competition contains "féminin" or "feminin", ignoring case; a null list comes back null.
     */
    private fun filterWomen(appContext: Context, listProgram: List<Program>?): List<Program>? {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(appContext)
        }
        return if (!preferences!!.getBoolean(appContext.getString(R.string.prefs_key_women_matchs), true)) {
            listProgram?.filterNot { it.competition.contains("féminin", true) || it.competition.contains("feminin", true) }
        } else {
            listProgram
        }
    }

    /**
     * Scans every list in the map, including NOW, TONIGHT and FAVORITE, and keeps future
     * rebroadcasts with the same home and away teams as program, compared without case. The
     * contains check skips programs already collected from an earlier list.
     */
    fun getRediffusions(appContext: Context, program: Program): List<Program>? {
        val list = ArrayList<Program>()
        val now = System.currentTimeMillis()
        map.values.forEach {  prgs ->
            list.addAll(prgs.filter {
                it != program && it.date.time > now
                        && it.isRediff()
                        && program.home.equals(it.home, true) && program.away.equals(it.away, true)
                        && !list.contains(it)
            })
        }
        // Orders the results from the earliest broadcast to the latest.
        if (list.size > 1) {
            list.sortBy { it.date }
        }
        return filterWomen(appContext, list)
    }

    /**
     * Setting the flag makes the rebuild reread the favorite teams and reschedule reminders for
     * the new FAVORITE list.
     */
    fun refreshFavoriteTeamList(appContext: Context) {
        isFirstLoad = true
        getFromDatabase(appContext)
    }


    /**
     * Builds the complete map in a local variable and publishes it only once filled. When the
     * cursor is null, the current map stays unchanged.
     */
    @Synchronized
    fun getFromDatabase(context: Context) {
        if (isFirstLoad) {
            /*****  Get favorites team  *****/
            parseFavoritesTeam(context.applicationContext)
        }
        Log.i("sportguide.log", "Get Program from DB")
        val cursor = context.contentResolver.query(DataProvider.URI_PROGRAM, DataProvider.projection_program, null, null, null)
        if (cursor != null) {
            // This local map shadows the field until the assignment below.
            val map = HashMap<String, ArrayList<Program>>()

            val now = Date()
            /*****  First event between Tonight  *****/
            val calToNight = Calendar.getInstance()
            // The tonight window runs from today at 18:00:00.000 to midnight, since 18:00 plus 6
            // hours is 00:00 of the next day.
            calToNight.set(Calendar.HOUR_OF_DAY, 18)
            calToNight.set(Calendar.MINUTE, 0)
            calToNight.set(Calendar.SECOND, 0)
            calToNight.set(Calendar.MILLISECOND, 0)
            val calToNightFirst = calToNight.timeInMillis
            /*****  end event from tonight  *****/
            calToNight.add(Calendar.HOUR_OF_DAY, 6)
            val calToNightEnd = calToNight.timeInMillis

            while (cursor.moveToNext()) {
                val tv = cursor.getString(cursor.getColumnIndex(DbHelper.PROGRAM_COLUMN_TV))
                val image = cursor.getString(cursor.getColumnIndex(DbHelper.PROGRAM_COLUMN_IMAGE))
                val date = Date(cursor.getLong(cursor.getColumnIndex(DbHelper.PROGRAM_COLUMN_DATE)))
                val home = cursor.getString(cursor.getColumnIndex(DbHelper.PROGRAM_COLUMN_HOME))
                val away = cursor.getString(cursor.getColumnIndex(DbHelper.PROGRAM_COLUMN_AWAY))
                val type = cursor.getString(cursor.getColumnIndex(DbHelper.PROGRAM_COLUMN_TYPE))
                val description = cursor.getString(cursor.getColumnIndex(DbHelper.PROGRAM_COLUMN_DESCRIPTION))
                val competition = cursor.getString(cursor.getColumnIndex(DbHelper.PROGRAM_COLUMN_COMPETITION))
                val idHome = cursor.getInt(cursor.getColumnIndex(DbHelper.PROGRAM_COLUMN_IDHOME))
                val idAway = cursor.getInt(cursor.getColumnIndex(DbHelper.PROGRAM_COLUMN_IDAWAY))
                val idXmlScore = cursor.getString(cursor.getColumnIndex(DbHelper.PROGRAM_COLUMN_IDXMLSCORE))

                val program = Program(tv, image, date, home, away, idHome, idAway, type, description, competition, idXmlScore)
                // Each program is filed under the label of its own start date, in the same form
                // that getToday produces.
                val key = sdfDay.format(date).replaceFirstChar { it.uppercase() }
                if (map[key] == null) {
                    map[key] = ArrayList()
                }
                map[key]?.add(program)

                // A program counts as NOW strictly between its start and 110 minutes later: a
                // 20:45 match is listed from 20:45:00.001 to 22:34:59.999.
                val calFirstEvent = GregorianCalendar()
                calFirstEvent.time = date
                val calEndEvent = GregorianCalendar()
                calEndEvent.time = date
                calEndEvent.add(GregorianCalendar.MINUTE, 110)

                if (now.time > calFirstEvent.time.time && now.time < calEndEvent.time.time) {
                    if (map[NOW] == null) {
                        map[NOW] = ArrayList()
                    }
                    map[NOW]?.add(program)
                }

                // The +1 leaves out a program starting exactly at 18:00:00.000; one at 23:59 is
                // included, and one at midnight is not.
                if (calToNightFirst + 1 <= date.time && calToNightEnd > date.time) {
                    if (map[TONIGHT] == null) {
                        map[TONIGHT] = ArrayList()
                    }
                    map[TONIGHT]?.add(program)
                }

                // A program enters FAVORITE when either team id is in myTeams; the contains check
                // relies on Program equality to avoid adding the same program twice.
                if (myTeams != null && (myTeams!!.contains(idHome) || myTeams!!.contains(idAway))) {
                    if (map[FAVORITE] == null) {
                        map[FAVORITE] = ArrayList()
                    }
                    if (!map[FAVORITE]!!.contains(program)) {
                        map[FAVORITE]?.add(program)
                    }
                }
            }
            cursor.close()
            // Sorts every list, day lists and special lists alike, in the natural order of
            // Program.
            map.values.forEach {
                it.sort()
            }
            // The field is replaced with a single assignment, so callers reading map see either
            // the old map or the finished new one.
            UpdateProgram.map = map

            /*****  Set Notification for all favorite list  *****/
            if (isFirstLoad) {
                if (map[FAVORITE] != null) {
                    AlarmMatchNotification.programReminders(context, ArrayList(map[FAVORITE]!!))
                }
            }
        }
        // The flag is cleared even when the query returned no cursor, so the favorites are not
        // reread on the next call.
        isFirstLoad = false
    }

    /**
     * Sorts today's list in place inside the shared map, then returns its first program that has
     * not started yet. Returns null when today has no programs or every program today has already
     * begun.
     */
    fun nextMatch(): Program? {
        val date = Date()
        val day = sdfDay.format(date).replaceFirstChar { it.uppercase(Locale.FRANCE) }
        val list = map[day]
        return if (list == null || list.isEmpty()) {
            null
        } else {
            list.sort()
            list.find {
                it.date.time > date.time
            }
        }
    }

    /**
     * Every text field is built by joining the values of all child nodes of the first matching
     * tag, since one text can be split across several nodes. A missing tag or an empty element
     * throws inside the try, and that field becomes "".
     */
    private fun parseData(nodeList: NodeList): ArrayList<Program> {
        val listPrograms = ArrayList<Program>()
        for (i in 0 until nodeList.length) {
            // The cast assumes that every item node is an element.
            val element = nodeList.item(i) as Element
            val tv = try {
                var el = element.getElementsByTagName("chaine").item(0) as Element
                var name: String = el.firstChild.nodeValue
                val childNodes = el.childNodes
                if (childNodes.length > 1) {
                    var n = el.firstChild.nextSibling
                    while (n != null) {
                        name += n.nodeValue
                        n = n.nextSibling
                    }
                }
                name
            } catch (e: Exception) {
                ""
            }
            val image = try {
                var el = element.getElementsByTagName("logo_chaine").item(0) as Element
                var name: String = el.firstChild.nodeValue
                val childNodes = el.childNodes
                if (childNodes.length > 1) {
                    var n = el.firstChild.nextSibling
                    while (n != null) {
                        name += n.nodeValue
                        n = n.nextSibling
                    }
                }
                name
            } catch (e: Exception) {
                ""
            }
            val home = try {
                var el = element.getElementsByTagName("equipe1").item(0) as Element
                var name: String = el.firstChild.nodeValue
                val childNodes = el.childNodes
                if (childNodes.length > 1) {
                    var n = el.firstChild.nextSibling
                    while (n != null) {
                        name += n.nodeValue
                        n = n.nextSibling
                    }
                }
                name
            } catch (e: Exception) {
                ""
            }
            val away = try {
                var el = element.getElementsByTagName("equipe2").item(0) as Element
                var name: String = el.firstChild.nodeValue
                val childNodes = el.childNodes
                if (childNodes.length > 1) {
                    var n = el.firstChild.nextSibling
                    while (n != null) {
                        name += n.nodeValue
                        n = n.nextSibling
                    }
                }
                name
            } catch (e: Exception) {
                ""
            }
            // When the date is absent or empty, date stays null and is later replaced by the
            // current time.
            var date: Date? = null
            val dateRaw = (element.getElementsByTagName("date_match").item(0) as? Element)
            if (dateRaw != null && dateRaw.firstChild != null) {
                if (dateRaw.firstChild.nodeValue != "") {
                    // A date in another format is taken as missing.
                    date = try { sdf.parse(dateRaw.firstChild.nodeValue) } catch (e: ParseException) { null }
                }
            }
            val type = try {
                var el = element.getElementsByTagName("type").item(0) as Element
                var name: String = el.firstChild.nodeValue
                val childNodes = el.childNodes
                if (childNodes.length > 1) {
                    var n = el.firstChild.nextSibling
                    while (n != null) {
                        name += n.nodeValue
                        n = n.nextSibling
                    }
                }
                name
            } catch (e: Exception) {
                ""
            }
            val descn = try {
                var el = element.getElementsByTagName("description").item(0) as Element
                var name: String = el.firstChild.nodeValue
                val childNodes = el.childNodes
                if (childNodes.length > 1) {
                    var n = el.firstChild.nextSibling
                    while (n != null) {
                        name += n.nodeValue
                        n = n.nextSibling
                    }
                }
                name
            } catch (e: Exception) {
                ""
            }
            val comp = try {
                val competitionEl = (element.getElementsByTagName("competition").item(0) as? Element)
                if (competitionEl != null && competitionEl.firstChild != null) {
                    var el = competitionEl
                    var name: String = el.firstChild.nodeValue
                    val childNodes = el.childNodes
                    if (childNodes.length > 1) {
                        var n = el.firstChild.nextSibling
                        while (n != null) {
                            name += n.nodeValue
                            n = n.nextSibling
                        }
                    }
                    name
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            }
            // An empty or non-numeric id becomes null, since NumberFormatException is caught, and
            // is later stored as 0.
            val idHome = try {
                val rawId = (element.getElementsByTagName("id_equipe1").item(0) as Element).firstChild.nodeValue
                if (rawId != null && rawId != "") {
                    rawId.toInt()
                } else null
            } catch (e: Exception) {
                null
            }
            val idAway = try {
                val rawId = (element.getElementsByTagName("id_equipe2").item(0) as Element).firstChild.nodeValue
                if (rawId != null && rawId != "") {
                    rawId.toInt()
                } else null
            } catch (e: Exception) {
                null
            }
            val idXmlScore = try {
                val idMatchEl = (element.getElementsByTagName("id_match").item(0) as? Element)
                if (idMatchEl != null && idMatchEl.firstChild != null) {
                    var el = idMatchEl
                    var name: String = el.firstChild.nodeValue
                    val childNodes = el.childNodes
                    if (childNodes.length > 1) {
                        var n = el.firstChild.nextSibling
                        while (n != null) {
                            name += n.nodeValue
                            n = n.nextSibling
                        }
                    }
                    name
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            }
            // Default values applied here: a missing date becomes the moment of parsing, and
            // missing team ids become 0.
            val prg = Program(tv, image, date ?: Date(), home, away, idHome ?: 0, idAway ?: 0,
                type, descn, comp, idXmlScore)
            listPrograms.add(prg)
        }
        return listPrograms
    }

    /**
     * Performs the network call on the calling thread while holding this object's lock, so
     * getFromDatabase and saveDatabase wait until it ends. Errors from the connection or the
     * parser are not caught here and reach the caller.
     */
    @Synchronized
    fun synchronization(context: Context) {
        val client = URL("http://www.sports-listings.example/rss_complet.php").openConnection() as HttpURLConnection
        // A stalled reply ends the sync after 7000 ms instead of holding its lock for ever.
        client.readTimeout = 7000
        // Any status other than 200 only logs a message and leaves the database and lastUpdate as
        // they were.
        if (client.responseCode == 200) {
            var data = ArrayList<Program>()

            val responseBody: InputStream = client.inputStream
            val factory = DocumentBuilderFactory.newInstance()
            // The feed comes from the network: never resolve external entities
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: ParserConfigurationException) {
                // Parser without these features does not load external entities
            }
            // use closes the response stream once parsing ends, including when the parser throws.
            val doc: Document = responseBody.use { factory.newDocumentBuilder().parse(it) }
            val programList: NodeList = doc.documentElement.getElementsByTagName("item")
            // A feed without items leaves data empty, so nothing is saved and needSynchronization
            // keeps returning true.
            if (programList.length > 0) {
                data = parseData(programList)
            }
            if (data.size > 0) {
                // apply writes the timestamp to storage asynchronously, while the in-memory
                // lastUpdate is updated at once.
                lastUpdate = Date()
                val prefsSaveSync = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = prefsSaveSync.edit()
                editor.putLong(Constants.PREFS_KEY_LAST_SYNC, lastUpdate!!.time)
                editor.apply()

                // The rows are saved first, so the rebuild reads the new rows.
                saveDatabase(context, data)
                getFromDatabase(context)
            }
        } else {
            Log.i("sportguide.log", "no connexion")
        }
    }

    /**
     * Deletes every program row, then inserts the given programs one by one; with an empty list
     * the table ends up empty.
     */
    @Synchronized
    fun saveDatabase(context: Context, listProgram: List<Program>) {
        Log.i("sportguide.log", "Save Program in the DB")
        context.contentResolver.delete(DataProvider.URI_PROGRAM, null, null)
        for (prg in listProgram) {
            context.contentResolver.insert(DataProvider.URI_PROGRAM, DataProvider.addProgram(prg))
        }
    }

    /*****  Favorite team management  *****/

    private fun parseFavoritesTeam(appContext: Context) {
        // The preference holds ids separated by "/": "12/45/" gives [12, 45]. Trailing empty
        // entries are dropped and empty ones skipped, while a non-numeric entry throws
        // NumberFormatException out to getFromDatabase. The same list object is cleared and
        // refilled rather than replaced.
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        if (myTeams == null) {
            myTeams = ArrayList()
        } else {
            myTeams?.clear()
        }
        val allEntries = prefs.getString(appContext.getString(R.string.prefs_key_fav_teams), null)

        if (allEntries != null) {
            val teams = allEntries.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (team in teams) {
                if (team != "") {
                    myTeams?.add(team.toInt())
                }
            }
        }
    }

}
