/*
 * Robolectric tests for the about and generic-medicine screens, reached from home tiles, and for
 * the express delivery screen, started directly with a banner list. Each test waits until the text
 * from the API fills tvTextData, then checks titles, links and the intents that taps start, read
 * from the activity's queue of started activities.
 */
package com.welnerio.pharmacy

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.welnerio.pharmacy.activity.ExpressDeliveryActivity
import com.welnerio.pharmacy.activity.WriteToUsActivity
import com.welnerio.pharmacy.constant.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AboutUsTest {
    @Before
    fun setUp() = Host.prepare()

    /**
     * Reads a TextView's text by id; the non-null assertion fails the test if the view is missing.
     */
    private fun textOf(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun aboutUsShowsTheAboutTextAndItsLinks() {
        val about = Host.fromHome(R.id.tvAboutZeeLab)
        // The text arrives from the API after the screen starts, so the looper runs until it is
        // there.
        Host.waitFor { textOf(about, R.id.tvTextData).isNotEmpty() }
        assertTrue(textOf(about, R.id.tvTextData).startsWith("WelneRio Pharmacy runs stores"))
        assertEquals("About Us", textOf(about, R.id.toolbar_title))
        about.findViewById<View>(R.id.corporateWebsite)!!.performClick()
        // The website link opens Constants.APP_REDIRECT_URL as the intent's data.
        assertEquals(Constants.APP_REDIRECT_URL, shadowOf(about).nextStartedActivity.data.toString())
        about.findViewById<View>(R.id.writeToUs)!!.performClick()
        assertEquals(WriteToUsActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
    }

    @Test
    fun whatIsGenericShowsTheKnowTextWithoutLinks() {
        val generic = Host.fromHome(R.id.tvWhatGeneric)
        Host.waitFor { textOf(generic, R.id.tvTextData).isNotEmpty() }
        assertTrue(textOf(generic, R.id.tvTextData).startsWith("A generic medicine"))
        assertEquals("Generic Medicines", textOf(generic, R.id.toolbar_title))
        // The generic-medicine screen hides the link row.
        assertEquals(View.GONE, generic.findViewById<View>(R.id.llLinks)!!.visibility)
    }

    @Test
    fun expressDeliveryScreenShowsItsDataBannersCallAndWhatsApp() {
        val app = RuntimeEnvironment.getApplication()
        val banners = arrayListOf("https://img.example/home.png", "https://img.example/express-1.png", "https://img.example/express-2.png")
        val screen = Robolectric.buildActivity(ExpressDeliveryActivity::class.java, Intent(app, ExpressDeliveryActivity::class.java).putStringArrayListExtra("banner", banners)).setup()
        val express = screen.get()
        Host.waitFor { textOf(express, R.id.tvTextData).isNotEmpty() }
        assertTrue(textOf(express, R.id.tvTextData).startsWith("WelneRio Pharmacy runs stores"))
        // Of the three URLs handed in, two contain express, and the pager is expected to hold
        // exactly 2 pages.
        assertEquals(2, express.findViewById<ViewPager>(R.id.vp_banner)!!.adapter!!.count)

        express.findViewById<View>(R.id.sharePrescription)!!.performClick()
        // Sharing a prescription opens a WhatsApp send link to the screen's phone number.
        assertEquals("https://api.whatsapp.com/send?phone=+919000000000", shadowOf(express).nextStartedActivity.data.toString())
        express.findViewById<View>(R.id.rlCallNow)!!.performClick()
        // The first call tap only asks for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(express).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Reads and drops any started activity still queued, so the next read belongs to the
        // second tap.
        shadowOf(express).nextStartedActivity
        express.findViewById<View>(R.id.rlCallNow)!!.performClick()
        assertEquals("tel:9000000000", shadowOf(express).nextStartedActivity.data.toString())

        // Closed, the screen stops turning its banners
        val pager = express.findViewById<ViewPager>(R.id.vp_banner)!!
        val shown = pager.currentItem
        // Four seconds of looper time pass after the screen is destroyed; a banner turn still
        // posted would move the pager off the page it showed.
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(shown, pager.currentItem)
    }
}
