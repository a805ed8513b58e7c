/*
 * Robolectric tests of the home screen reached through the splash. They check the banner carousel
 * and version text, the screen or link each tile opens, the permission step before calling, the
 * update prompt driven by the API's version.json, the share icon and the notification menu item.
 * tap clicks a view and returns the next activity the home screen started.
 */
package com.welnerio.pharmacy

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.welnerio.pharmacy.activity.AboutUsActivity
import com.welnerio.pharmacy.activity.MainActivity
import com.welnerio.pharmacy.activity.NotificationActivity
import com.welnerio.pharmacy.activity.SearchActivity
import com.welnerio.pharmacy.activity.StoreLocatorActivity
import com.welnerio.pharmacy.activity.WriteToUsActivity
import com.welnerio.pharmacy.constant.Constants
import com.welnerio.pharmacy.customeview.DotIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = Host.prepare()

    private fun MainActivity.tap(id: Int): Intent {
        findViewById<View>(id)!!.performClick()
        // nextStartedActivity removes the intent it returns, so each tap reads only its own.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun homeShowsBannersAndVersionAndEachTileOpensItsScreen() {
        val home = Host.home() as MainActivity
        val pager = home.findViewById<ViewPager>(R.id.vp_banner)!!
        // Home shows 2 banner pages, while the express tile hands on a list of 4.
        assertEquals(2, pager.adapter!!.count)
        assertEquals(View.VISIBLE, home.findViewById<DotIndicator>(R.id.di_banner)!!.visibility)
        assertEquals("Version 1.9", home.findViewById<TextView>(R.id.tvVersionName)!!.text.toString())

        assertEquals(WriteToUsActivity::class.java.name, home.tap(R.id.tvWriteUs).component!!.className)
        // The about tile opens the same screen as the generic tile, without the generic flag.
        assertFalse(home.tap(R.id.tvAboutZeeLab).getBooleanExtra("isForGenericMedicines", false))
        val generic = home.tap(R.id.tvWhatGeneric)
        assertEquals(AboutUsActivity::class.java.name, generic.component!!.className)
        assertTrue(generic.getBooleanExtra("isForGenericMedicines", false))
        val express = home.tap(R.id.tvExpressDeliveryZeeLab)
        assertEquals(StoreLocatorActivity::class.java.name, express.component!!.className)
        assertTrue(express.getBooleanExtra("isExpressDelivery", false))
        assertEquals(4, express.getStringArrayListExtra("banner")!!.size)
        assertEquals(SearchActivity::class.java.name, home.tap(R.id.llSearch).component!!.className)
        assertEquals(StoreLocatorActivity::class.java.name, home.tap(R.id.rlLocalStore).component!!.className)
        assertEquals(Constants.APP_REDIRECT_URL, home.tap(R.id.rlOrderOnline).data.toString())
        // The email tile starts a wrapper whose EXTRA_INTENT carries the ACTION_SEND mail intent.
        val email = home.tap(R.id.rlEmail).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)

        // Call now asks for the permission first, and calls once it is granted.
        home.tap(R.id.rlCallnow)
        // The first tap only requests CALL_PHONE; once it is granted, the second tap starts
        // ACTION_CALL.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).lastRequestedPermission.requestedPermissions[0])
        shadowOf(home.application).grantPermissions(Manifest.permission.CALL_PHONE)
        assertEquals(Intent.ACTION_CALL, home.tap(R.id.rlCallnow).action)
    }

    @Test
    fun updateCheckAsksForUpdateOnlyWhenTheAppIsOlderThanTheLatest() {
        val home = Host.home()
        // Lets the update check finish; with the default data no dialog appears.
        Host.settle()
        assertNull(ShadowDialog.getLatestDialog())
        home.finish()

        // A temporary copy of the API data gets a version.json with latest 10, and the api.data
        // property makes the served API read from that copy.
        val data = Files.createTempDirectory("api-data").toFile()
        File("stubs/api/data").copyRecursively(data)
        File(data, "version.json").writeText("""{"latest": 10}""")
        System.setProperty("api.data", data.path)
        try {
            val outdated = Host.home()
            // The dialog appears some time after the version reply, so the test waits for it.
            Host.waitFor { ShadowDialog.getLatestDialog() != null }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            // The dialog cannot be dismissed; its positive button opens
            // Constants.APP_SHARING_LINK.
            assertFalse(shadowOf(dialog).isCancelable)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            Host.settle(100)
            assertEquals(Constants.APP_SHARING_LINK, shadowOf(outdated).nextStartedActivity.data.toString())
        } finally {
            // Cleared so later tests see the default data again.
            System.clearProperty("api.data")
        }
    }

    @Test
    fun shareIconSendsTheSharingTextAndLink() {
        val home = Host.home() as MainActivity
        val toolbar = home.findViewById<Toolbar>(R.id.toolbar)!!
        // The toolbar's navigation icon is the share drawable, and the next line clicks the
        // ImageButton the toolbar uses to show it.
        assertEquals(R.drawable.ic_share, shadowOf(toolbar.navigationIcon).createdFromResId)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the sharing text with the link appended.
        assertEquals(Constants.APP_SHARING_TEXT + Constants.APP_SHARING_LINK, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun notificationsMenuOpensTheNotificationList() {
        val home = Host.home()
        val toolbar = home.findViewById<Toolbar>(R.id.toolbar)!!
        // The menu is filled after the screen starts, so the test waits for the item before
        // triggering it.
        Host.waitFor { toolbar.menu.findItem(R.id.menu_home) != null }
        toolbar.menu.performIdentifierAction(R.id.menu_home, 0)
        assertEquals(NotificationActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
