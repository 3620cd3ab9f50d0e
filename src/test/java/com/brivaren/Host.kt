package com.brivaren

import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.brivaren.lib.model.Club
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.ListFragment
import androidx.viewpager.widget.ViewPager
import com.brivaren.lib.model.Program
import com.brivaren.ui.adapters.ProgramFragmentAdapter
import com.brivaren.ui.adapters.ProgramListAdapter
import com.brivaren.ui.main.MainActivity
import androidx.lifecycle.MutableLiveData
import com.brivaren.lib.utils.AdManager
import com.brivaren.service.AlertService
import com.brivaren.service.UpdateNews
import com.brivaren.service.UpdateProgram
import com.brivaren.service.UpdateSport
import com.google.firebase.FirebaseApp
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * What Android does when the app's process starts, and Robolectric doesn't: a fresh process
 * (the app's singletons start empty), and the manifest's providers created. Also starts the
 * stand-in of the remote services.
 */
object Host {

    fun start(): Application {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        freshProcess()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.brivaren.com.squareup.picasso")
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        return app
    }

    /** The launcher screen, as Android starts it, with its first section shown. */
    fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Opens a section from the menu, as a user does, and returns the fragment it shows. */
    fun <F : Fragment> section(main: MainActivity, id: Int): F {
        shadowOf(main).clickMenuItem(id)
        @Suppress("UNCHECKED_CAST")
        return waitFor("section") { main.supportFragmentManager.findFragmentById(android.R.id.content)?.takeIf { it.isResumed } as F? }
    }

    /** The titles of a guide's day tabs, once the feed has filled them. */
    fun dayTitles(main: MainActivity): List<String> = waitFor("day tabs") {
        main.findViewById<ViewPager>(R.id.pager)?.adapter?.let { pages -> (0 until pages.count).map { pages.getPageTitle(it).toString() } }
            ?.takeIf { it.isNotEmpty() }
    }

    /** Turns the guide to a day tab and returns its programme list once shown. */
    fun page(main: MainActivity, index: Int): ProgramListAdapter {
        val pager = main.findViewById<ViewPager>(R.id.pager)
        pager.currentItem = index
        return waitFor("page $index") { ((pager.adapter as ProgramFragmentAdapter).getItem(index) as ListFragment).listAdapter as ProgramListAdapter? }
    }

    fun programmes(adapter: android.widget.Adapter) = (0 until adapter.count).map { adapter.getItem(it) as Program }

    /** The dialog that a screen shows under the tag "dialog", as the app's screens do, once shown. */
    fun <D : Dialog> dialog(activity: FragmentActivity): D = waitFor("dialog") {
        @Suppress("UNCHECKED_CAST")
        (activity.supportFragmentManager.findFragmentByTag("dialog") as? DialogFragment)?.dialog as D?
    }

    /** Ticks clubs in the favourite teams dialog, by name, and validates it. */
    fun chooseTeams(dialog: AlertDialog, vararg names: String) {
        val teams = find(dialog.window!!.decorView, ListView::class.java)!!
        for (name in names) {
            val at = (0 until teams.count).first { (teams.adapter.getItem(it) as Club).club == name }
            teams.performItemClick(teams.adapter.getView(at, null, teams), at, at.toLong())
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    fun <T : View> find(view: View, kind: Class<T>): T? = when {
        kind.isInstance(view) -> kind.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), kind) }
        else -> null
    }

    /** The texts a view shows, in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Robolectric keeps one class loader for many tests: reset the state a new process would not have. */
    fun freshProcess() {
        fun reset(target: Any, field: String, value: Any?) =
            target.javaClass.getDeclaredField(field).apply { isAccessible = true }.set(target, value)
        reset(UpdateProgram, "lastUpdate", null)
        reset(UpdateProgram, "preferences", null)
        reset(UpdateProgram, "myTeams", null)
        reset(UpdateProgram, "isFirstLoad", true)
        reset(UpdateProgram, "map", HashMap<String, Any>())
        reset(UpdateNews, "lastUpdate", 0L)
        reset(UpdateNews, "listNews", ArrayList<Any>())
        AdManager.liveData = MutableLiveData()
        AlertService.listAlerts = null
        reset(UpdateSport, "lastUpdate", 0L)
        reset(UpdateSport, "listSports", ArrayList<Any>())
    }

    /** Runs block while the stand-in serves a copy of its data that edit has changed. */
    fun <T> withData(edit: (File) -> Unit, block: () -> T): T {
        val copy = Files.createTempDirectory("stub-data").toFile()
        File("stubs/data").copyRecursively(copy)
        edit(copy)
        System.setProperty("stubs.data", copy.path)
        try {
            return block()
        } finally {
            System.clearProperty("stubs.data")
            copy.deleteRecursively()
        }
    }

    /**
     * Runs the main looper until check gives a value other than null or false. Robolectric's clock
     * stands still unless moved, so it is moved as the time waited passes, as on a device: messages
     * posted with a delay, such as Picasso's hand-over of loaded images, then run.
     */
    fun <T> waitFor(what: String, timeoutMs: Long = 20000, check: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        var clock = System.currentTimeMillis()
        while (true) {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock))
            clock = now
            val value = try { check() } catch (e: RuntimeException) { null }
            if (value != null && value != false) return value
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }
}
