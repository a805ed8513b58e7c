package com.welnerio.pharmacy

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
        Host.waitFor { image.drawable != null && splash.isFinishing }
        assertTrue(ApplicationSession.getString("firebaseToken").isNotEmpty())
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(4, next.getStringArrayListExtra("banner")!!.size)
    }

    @Test
    fun splashRegistersTheDeviceWithItsPushToken() {
        Host.launch()
        Host.waitFor { ApiStandIn.devices.isNotEmpty() }
        val device = ApiStandIn.devices.last()
        assertEquals(ApplicationSession.getString("firebaseToken"), device["gcm_id"].asString)
        assertEquals("a1b2c3d4e5f60718", device["device_id"].asString)
        assertEquals("Android", device["device_os"].asString)
        assertEquals("1.9", device["app_version"].asString)
    }
}
