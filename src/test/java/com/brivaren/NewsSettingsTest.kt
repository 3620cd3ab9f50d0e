/*
 * Robolectric tests that drive the news section and the settings screen through the app's real
 * activities, fragments and adapters. They also check how a news item pulls its picture out of its
 * HTML text. Reading the lazy `app` property starts the host, so every test reads it before it
 * launches a screen or touches preferences. Feed data comes from the host's data files, and
 * `Host.waitFor` holds each check until the asynchronous loading has produced the value the test
 * needs.
 */
package com.brivaren

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.brivaren.lib.model.News
import com.brivaren.ui.base.BaseAdapter
import com.brivaren.ui.news.NewsHomeFragment
import com.brivaren.ui.parameters.ParametersActivity
import com.brivaren.ui.parameters.ParametersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The news and the settings. */
@RunWith(RobolectricTestRunner::class)
class NewsSettingsTest {

    /**
     * Lazy, so the host starts only on first read; each test must read it before anything that
     * depends on the running application.
     */
    private val app by lazy { Host.start() }

    @Test
    fun newsListsArticlesAndOpensThemInTheBrowser() {
        // A bare read of the lazy property starts the host before the main activity is launched.
        app
        val main = Host.launchMain()
        Host.section<NewsHomeFragment>(main, R.id.section_news)
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter can still be null or empty while the feed loads, so the test waits until it
        // has at least one row.
        val news = Host.waitFor("news") { (recycler.adapter as BaseAdapter?)?.takeIf { it.itemCount > 0 } }
        // Copies every row into a list of articles, so positions can be found later by content
        // rather than fixed indices.
        val items = (0 until news.itemCount).map { news.getItem<News>(it) }
        assertEquals("Le PSG remporte le Classique", items[0].title)
        // a row bound again to an article without a picture shows none
        val holder = news.onCreateViewHolder(recycler, news.getItemViewType(0))
        val image = holder.itemView.findViewById<ImageView>(R.id.image)
        news.onBindViewHolder(holder, 0)
        // Position 0 must load a picture first; without this wait, the null check after rebinding
        // would pass even if the view never showed an image.
        Host.waitFor("picture") { image.drawable }
        news.onBindViewHolder(holder, items.indexOfFirst { it.imageUrl == null })
        assertNull(image.drawable)
        // The row is read from the laid-out RecyclerView, not from the detached holder bound
        // above, so the click goes through the real list.
        val row = Host.waitFor("row") { recycler.getChildAt(0) }
        assertEquals(listOf("Le PSG remporte le Classique",
            "Paris s'impose 2-1 face à Marseille au terme d'un match & d'un suspense intenses."), Host.texts(row).map { it.trim() })

        // Robolectric records the intent the click starts instead of opening a browser, and
        // `nextStartedActivity` returns it.
        row.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("http://www.news-feed.example/actu/psg-om"), opened.data)
    }

    @Test
    fun newsImageIsTakenFromTheFirstImgTag() {
        // The third argument carries the HTML. The tag matches in any case, attributes before
        // `src` are skipped, and single quotes are accepted.
        assertEquals("http://x/a.jpg", News("t", "l", "<IMG alt='a' src='http://x/a.jpg'/> text", "").imageUrl)
        // With two tags, only the first one counts, here with double quotes.
        assertEquals("http://x/b.jpg", News("t", "l", "text <img src=\"http://x/b.jpg\"/> <img src='http://x/c.jpg'/>", "").imageUrl)
        // Text with no image tag gives a null URL.
        assertEquals(null, News("t", "l", "text", "").imageUrl)
    }

    @Test
    fun newsScreenSaysLoadingThenThatTheFeedGaveNothing() {
        app
        val main = Host.launchMain()
        // The setup lambda gets a directory and deletes news.xml from it before the block runs, so
        // the feed has no articles.
        Host.withData({ File(it, "news.xml").delete() }) {
            Host.section<NewsHomeFragment>(main, R.id.section_news)
            val text = main.findViewById<TextView>(R.id.text)
            Host.waitFor("no news") { text.text.toString() == "Aucune actualité disponible" }
            // Right after the refresh click the text already reads as loading, so the status is
            // set before the reload finishes.
            shadowOf(main).clickMenuItem(R.id.menu_refresh)
            assertEquals("Chargement en cours", text.text.toString())
            Host.waitFor("no news again") { text.text.toString() == "Aucune actualité disponible" }
            // The empty-state text stays visible after the second load as well.
            assertEquals(View.VISIBLE, text.visibility)
        }
    }

    @Test
    fun settingsShowPreferencesAndEditFavourites() {
        // This test never reads `app` bare; this call is what starts the host.
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // `setup()` takes the activity through create, start and resume, so the preference
        // fragment is attached when it is looked up.
        val activity = Robolectric.buildActivity(ParametersActivity::class.java).setup().get()
        val settings = activity.supportFragmentManager.findFragmentById(R.id.parameters_fragment) as ParametersFragment
        // Looks a preference up by its key string resource and fails at once if it is missing.
        fun pref(key: Int) = settings.findPreference<Preference>(app.getString(key))!!
        // All three switches start checked on a fresh install.
        for (key in listOf(R.string.prefs_key_push_notifications, R.string.prefs_key_matchs_reminders, R.string.prefs_key_women_matchs)) {
            assertTrue((pref(key) as SwitchPreferenceCompat).isChecked)
        }
        assertEquals("2.9.1 - 2901", pref(R.string.prefs_key_version_app).summary)
        assertEquals(app.getString(R.string.prefs_summary_fav_channels), pref(R.string.prefs_key_fav_channels).summary)

        // the women's matches switch: the lists follow it
        pref(R.string.prefs_key_women_matchs).performClick()
        // The default passed is `true`, so the check fails both when the key is missing and when
        // the click did not persist `false`.
        assertFalse(prefs.getBoolean(app.getString(R.string.prefs_key_women_matchs), true))

        // `commit` writes synchronously. The channels are saved `#`-separated and the summary
        // shows them comma-separated, without any explicit refresh.
        prefs.edit().putString(app.getString(R.string.prefs_key_fav_channels), "Canal +#TF1").commit()
        assertEquals("Canal +, TF1", pref(R.string.prefs_key_fav_channels).summary)

        pref(R.string.prefs_key_fav_teams).performClick()
        // The click opens an AlertDialog, and its team list is found by searching the dialog's
        // window for a ListView.
        val teams = Host.find(Host.dialog<AlertDialog>(activity).window!!.decorView, ListView::class.java)!!
        assertEquals("Ligue 1", (teams.adapter.getItem(0) as com.brivaren.lib.model.Club).club)
        // Row 0 is a competition label ("Ligue 1"), so the adapter reports it as disabled.
        assertFalse("group labels are not choices", teams.adapter.isEnabled(0))
        Host.chooseTeams(Host.dialog(activity), "PSG", "Marseille")
        // The saved value holds the chosen clubs' ids joined by `/`; PSG's id is 788, which leaves
        // 200 for Marseille.
        Host.waitFor("teams saved") { prefs.getString(app.getString(R.string.prefs_key_fav_teams), null) == "200/788" }
        // The summary puts Marseille before PSG, which is not the order in which they were picked.
        assertEquals("Marseille, PSG", pref(R.string.prefs_key_fav_teams).summary)
    }
}
