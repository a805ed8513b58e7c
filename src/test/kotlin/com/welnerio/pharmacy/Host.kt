package com.welnerio.pharmacy

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.welnerio.pharmacy.constant.Constants
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The host's part of a run: the API stand-in, the setting that points the app at it, the device id
 * every phone has, and the main looper.
 */
object Host {
    fun prepare() {
        Constants.BASE_URL = ApiStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    }

    /** Points the API stand-in at a copy of its data in which [file] holds [text], or is left out when [text] is null. */
    fun serveData(file: String, text: String?) {
        val data = Files.createTempDirectory("api-data").toFile()
        File("stubs/api/data").listFiles()!!.filter { it.name != file }.forEach { it.copyTo(File(data, it.name)) }
        text?.let { File(data, file).writeText(it) }
        System.setProperty("api.data", data.path)
    }

    /** Runs the main looper, 50 ms of its clock a turn, until [done] holds or [millis] pass. */
    fun settle(millis: Long = 1000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    fun waitFor(done: () -> Boolean) {
        settle(10_000, done)
        assertTrue("timed out", done())
    }

    /** Launches the manifest's launcher activity, as Android does. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Launches the app and follows its splash to the screen it opens. */
    fun home(): Activity {
        val splash = launch()
        waitFor { splash.isFinishing }
        return follow(splash)
    }

    /** Taps [tile] on the home screen and follows it to the screen it opens. */
    fun fromHome(tile: Int): Activity {
        val home = home()
        home.findViewById<View>(tile)!!.performClick()
        return follow(home)
    }

    /** Creates, starts and resumes the activity that [intent] names. */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Follows the next activity that [from] started. */
    fun follow(from: Activity): Activity = start(shadowOf(from).nextStartedActivity)
}
