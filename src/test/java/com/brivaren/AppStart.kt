package com.brivaren

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.AdapterView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.brivaren.ui.main.MainActivity
import com.brivaren.ui.parameters.ParametersActivity
import com.brivaren.ui.tonight.TonightHomeFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start, run by the README's start command (not part of the test suite): MainActivity
 * launched as Android launches it, against the stand-in of the remote services; every section is
 * opened in turn, then tonight's sports tab, a programme's details, a match's details and the
 * settings. What each one shows is written out, with a screenshot in target/screens/, taken once
 * its texts and images have loaded.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shot = 0

    @Test
    fun start() {
        Host.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        show("Programme TV", main)
        ShadowDialog.getShownDialogs().forEach { show("Alerte", it) }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        for ((id, name) in listOf(R.id.section_direct to "Directs", R.id.section_differe to "Différés",
                R.id.section_rediffusion to "Rediffusions", R.id.section_my_channels to "Mes chaînes",
                R.id.section_now to "En ce moment", R.id.section_tonight to "Ce soir",
                R.id.section_results to "Résultats", R.id.section_news to "Actualités")) {
            shadowOf(main).clickMenuItem(id)
            show(name, main)
            (main.supportFragmentManager.findFragmentByTag("dialog") as? DialogFragment)?.let {
                show("$name : dialogue", it.dialog!!)
                it.dismiss()
            }
        }
        Host.section<TonightHomeFragment>(main, R.id.section_tonight).requireView().findViewById<ViewPager>(R.id.pager).currentItem = 1
        show("Ce soir : sports", main)

        shadowOf(main).clickMenuItem(R.id.section_now)
        show("En ce moment", main)
        main.findViewById<AdapterView<*>>(R.id.list).run { performItemClick(getChildAt(0), 0, 0) }
        show("Détail du programme", Host.dialog(main))
        (main.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment).dismiss()

        shadowOf(main).clickMenuItem(R.id.section_results)
        show("Résultats", main)
        main.findViewById<AdapterView<*>>(R.id.list_match).run { performItemClick(getChildAt(0), 0, 0) }
        val details = shadowOf(main).nextStartedActivity
        show("Détail du match", Robolectric.buildActivity(Class.forName(details.component!!.className) as Class<out Activity>, details).setup().get())

        shadowOf(main).clickMenuItem(R.id.menu_settings)
        val settings = shadowOf(main).nextStartedActivity
        show("Paramètres", Robolectric.buildActivity(ParametersActivity::class.java, settings).setup().get())
    }

    /** Waits until the screen's texts and loaded images stop changing, then writes its texts and a screenshot. */
    private fun show(name: String, screen: Any) {
        val root = { if (screen is Activity) screen.window.decorView else (screen as Dialog).window!!.decorView }
        var last = ""
        var lastImages = -1
        var stable = 0
        Host.waitFor(name, 30000) {
            Thread.sleep(300)
            val now = Host.texts(root()).joinToString("\n")
            val images = images(root())
            stable = if (now == last && images == lastImages) stable + 1 else 0
            last = now
            lastImages = images
            stable >= 5
        }
        println("===== $name =====\n$last\n")
        val view = root()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(screens, "%02d-%s.png".format(++shot, name.replace(Regex("[^A-Za-z]+"), "_"))).outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /** How many images the screen shows. */
    private fun images(view: View): Int = when {
        view.visibility != View.VISIBLE -> 0
        view is ImageView -> if (view.drawable != null) 1 else 0
        view is ViewGroup -> (0 until view.childCount).sumOf { images(view.getChildAt(it)) }
        else -> 0
    }
}
