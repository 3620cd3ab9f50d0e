package com.brivaren

import android.app.Application
import android.os.Looper
import com.brivaren.service.UpdateNews
import com.brivaren.service.UpdateProgram
import com.brivaren.service.UpdateSport
import com.google.firebase.FirebaseApp
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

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

    /** Robolectric keeps one class loader for many tests: reset the state a new process would not have. */
    private fun freshProcess() {
        fun reset(target: Any, field: String, value: Any?) =
            target.javaClass.getDeclaredField(field).apply { isAccessible = true }.set(target, value)
        reset(UpdateProgram, "lastUpdate", null)
        reset(UpdateProgram, "preferences", null)
        reset(UpdateProgram, "myTeams", null)
        reset(UpdateProgram, "isFirstLoad", true)
        (UpdateProgram.javaClass.getDeclaredField("map").apply { isAccessible = true }.get(UpdateProgram) as MutableMap<*, *>).clear()
        reset(UpdateNews, "lastUpdate", 0L)
        reset(UpdateSport, "lastUpdate", 0L)
    }

    /** Runs the main looper until check gives a value other than null or false. */
    fun <T> waitFor(what: String, timeoutMs: Long = 20000, check: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = try { check() } catch (e: RuntimeException) { null }
            if (value != null && value != false) return value
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }
}
