/*
 * Launches the app from its launcher entry against a StandInServer started once for the class. It
 * prints each distinct set of visible texts over three seconds and, where native graphics exist,
 * saves a PNG of the screen with its dialogs drawn on top. The server URL goes into the
 * onestart.host property before launch and is cleared after the class. The custom runner sets
 * Robolectric's graphics mode while its class loads, so the property is in place before the
 * sandbox is built.
 */
package com.fennelin.onestart

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import onestart.server.StandInServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the car key app from its launcher entry against the stand-in server and shows what it put on screen. Run:
 * mvn -B -pl onestart -am test -Dtest=OnestartStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(OnestartStart.Runner::class)
class OnestartStart {

    /** Real pixels (NATIVE graphics) exist only on x86 here. */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        /**
         * The init block runs when Runner is first loaded, ahead of the runner's own set-up, so
         * Robolectric sees the graphics mode in time.
         */
        companion object {
            init {
                if (DRAWS) {
                    System.setProperty("robolectric.graphicsMode", "NATIVE")
                }
            }
        }
    }

    companion object {
        /**
         * True only on amd64 or x86_64 JVMs; elsewhere the test still runs and prints the texts
         * but skips the PNG.
         */
        val DRAWS = System.getProperty("os.arch").matches(Regex("amd64|x86_64"))
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StandInServer.start()
            // The app reads its server host from this property, so it must be set before the
            // activity is built.
            System.setProperty("onestart.host", server.url())
            println("[start] stand-in server at ${server.url()}")
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty("onestart.host")
            server.stop()
        }
    }

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Resolving the MAIN/LAUNCHER intent for this package finds the entry activity from the
        // manifest rather than naming a class.
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val launcher = context.packageManager.resolveActivity(main, 0)!!.activityInfo
        // The resolved class is written back into the intent, so the activity is started with the
        // same explicit intent a launcher would send.
        main.setClassName(launcher.packageName, launcher.name)
        println("[start] launcher entry ${launcher.name}")
        val cls = Class.forName(launcher.name).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, main).setup().get()

        var shown = listOf<String>()
        // A wall-clock budget of three seconds: each pass runs the main looper, then sleeps 20 ms
        // so replies arriving on other threads can post back.
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val texts = texts()
            // Only changes are printed, so the log shows each distinct screen once.
            if (texts != shown) {
                shown = texts
                println("[start] on screen: $texts")
            }
            Thread.sleep(20)
        }
        save(activity.window.decorView, "onestart-start.png")
    }

    /** The texts shown in all windows, top window last. */
    private fun texts(): List<String> {
        val out = ArrayList<String>()
        for (v in WindowManagerGlobal.getInstance().windowViews) {
            collect(v, out)
        }
        return out
    }

    private fun collect(v: View, out: MutableList<String>) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (v.visibility != View.VISIBLE) {
            return
        }
        if (v is TextView && v.text.isNotEmpty()) {
            out.add(v.text.toString())
        }
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                collect(v.getChildAt(i), out)
            }
        }
    }

    private fun save(view: View, name: String) {
        if (!DRAWS) {
            println("[start] no PNG made: this machine (${System.getProperty("os.arch")}) has no native graphics")
            return
        }
        // Written into the directory named by start.out, or into target when that property is
        // unset.
        val out = File(System.getProperty("start.out", "target"), name)
        try {
            // Sized from the decor view; a view not yet laid out has zero size, createBitmap
            // throws, and the catch turns that into a log line.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            // Dialogs and popups are windows of their own: drawn over the screen, centred
            for (window in WindowManagerGlobal.getInstance().windowViews) {
                // The activity's own window is already drawn, and a window with zero width or
                // height has nothing to draw.
                if (window === view || window.width == 0 || window.height == 0) {
                    continue
                }
                canvas.save()
                // Centres each extra window: a 900×600 dialog over a 1080×1920 screen is offset by
                // (90, 660).
                canvas.translate((view.width - window.width) / 2f, (view.height - window.height) / 2f)
                window.draw(canvas)
                canvas.restore()
            }
            // The quality of 100 has no effect, since PNG is lossless.
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("[start] saved $out")
        } catch (e: Exception) {
            println("[start] no PNG made: $e")
        }
    }
}
