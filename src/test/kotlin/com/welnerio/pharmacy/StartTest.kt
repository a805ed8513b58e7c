/*
 * Launches the app and follows the splash screen. It has to store a push token, register the
 * device through capture/info and open MainActivity with the banners, and this must still happen
 * when it starts offline.
 */
package com.welnerio.pharmacy

import android.net.ConnectivityManager
import android.widget.ImageView
import com.welnerio.pharmacy.activity.MainActivity
import com.welnerio.pharmacy.activity.SplashActivity
import com.welnerio.pharmacy.app.ApplicationSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = Host.prepare()

    @Test
    fun splashGetsTokenAndBannersThenOpensHome() {
        val splash = Host.launch()
        assertTrue(splash is SplashActivity)
        val image = splash.findViewById<ImageView>(R.id.imgSplash)!!
        // Both the splash image and the finish are awaited, so the hand-off to the home screen has
        // happened before the checks.
        Host.waitFor { image.drawable != null && splash.isFinishing }
        assertTrue(ApplicationSession.getString("firebaseToken").isNotEmpty())
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(4, next.getStringArrayListExtra("banner")!!.size)
    }

    @Test
    fun splashRegistersTheDeviceWithItsPushToken() {
        Host.launch()
        // The server records a body only when device_id and gcm_id are both non-empty, so a
        // non-empty list means the registration went through.
        Host.waitFor { ApiStandIn.devices.isNotEmpty() }
        val device = ApiStandIn.devices.last()
        assertEquals(ApplicationSession.getString("firebaseToken"), device["gcm_id"].asString)
        assertEquals("a1b2c3d4e5f60718", device["device_id"].asString)
        assertEquals("Android", device["device_os"].asString)
        assertEquals("1.9", device["app_version"].asString)
    }

    @Test
    fun bannersFirstAskedForAfterTheDelayStillLeadHomeWhenNoneCome() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The network state before going offline, put back once the splash is running.
        val online = manager.activeNetworkInfo
        // Offline at launch, the banners are asked for when the delay ends: an empty list and a
        // failed answer both open the home screen without banners
        listOf("[]", null).forEach { banners ->
            Host.serveData("banners.json", banners)
            try {
                shadowOf(manager).setActiveNetworkInfo(null)
                val splash = Host.launch()
                // Back online so the request made when the delay ends can reach the server.
                shadowOf(manager).setActiveNetworkInfo(online)
                Host.waitFor { splash.isFinishing }
                assertEquals(0, shadowOf(splash).nextStartedActivity.getStringArrayListExtra("banner")!!.size)
            } finally {
                // Clears the served data so the next case and later tests read the default folder.
                System.clearProperty("api.data")
            }
        }
    }
}
