package com.welnerio.pharmacy

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start: runs the app in its host, Robolectric, against the API stand-in, from the
 * launcher activity through the splash to the screen it reaches, and prints what that screen shows.
 * Not one of the tests: surefire leaves it out unless it is named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Host.prepare()
        println("API stand-in: ${com.welnerio.pharmacy.constant.Constants.BASE_URL}")
        val splash = Host.launch()
        println("launched: ${splash.javaClass.simpleName}")
        Host.waitFor { splash.isFinishing }
        val screen = Host.follow(splash)
        Host.settle()
        println("reached: ${screen.javaClass.simpleName} \"${screen.findViewById<TextView>(R.id.toolbar_title)!!.text}\"")
        println("banners handed on: ${screen.intent.getStringArrayListExtra("banner")}")
        println("carousel pages: ${screen.findViewById<ViewPager>(R.id.vp_banner)!!.adapter?.count}")
        println("version text: ${screen.findViewById<TextView>(R.id.tvVersionName)!!.text}")
        println("update dialog: ${if (ShadowDialog.getLatestDialog()?.isShowing == true) "shown" else "none"}")
        println("stand-in recorded devices: ${ApiStandIn.devices}")
    }
}
