/*
 * Robolectric tests of the offline dialog. With no active network, a screen shows a
 * NoInternetDialog whose retry keeps it open until the network returns, after which the screen
 * loads. A screen already destroyed must not show the dialog when the no-internet broadcast is
 * sent.
 */
package com.welnerio.pharmacy

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welnerio.pharmacy.activity.AboutUsActivity
import com.welnerio.pharmacy.activity.ExpressDeliveryActivity
import com.welnerio.pharmacy.activity.SearchActivity
import com.welnerio.pharmacy.constant.Constants
import com.welnerio.pharmacy.customeview.NoInternetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NoInternetTest {
    @Before
    fun setUp() = Host.prepare()

    @Test
    fun offlineDialogStaysUntilRetryFindsTheNetworkThenTheScreenLoads() {
        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The online network info is kept so it can be restored later.
        val online = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val about = Host.start(Intent(RuntimeEnvironment.getApplication(), AboutUsActivity::class.java))
        val dialog = ShadowDialog.getLatestDialog() as NoInternetDialog
        assertTrue(dialog.isShowing)
        val retry = dialog.findViewById<Button>(R.id.btn_retry)!!
        retry.performClick()
        // Retrying while still offline leaves the dialog up.
        assertTrue(dialog.isShowing)

        connectivity.setActiveNetworkInfo(online)
        retry.performClick()
        // Retrying once online dismisses it, and the API text then fills the screen.
        assertFalse(dialog.isShowing)
        val text = about.findViewById<TextView>(R.id.tvTextData)!!
        Host.waitFor { text.text.isNotEmpty() }
        assertTrue(text.text.startsWith("WelneRio Pharmacy runs stores"))
    }

    @Test
    fun closedScreensNoLongerAnswerTheRetry() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        listOf(AboutUsActivity::class.java, ExpressDeliveryActivity::class.java, SearchActivity::class.java).forEach { screen ->
            connectivity.setActiveNetworkInfo(online)
            // Built while online, so setup itself shows no dialog, then driven all the way to
            // destroyed.
            val closed = Robolectric.buildActivity(screen).setup().pause().stop().destroy().get()
            connectivity.setActiveNetworkInfo(null)
            // sendBroadcastSync delivers on this thread before returning, so the check below sees
            // any dialog the broadcast caused.
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(Intent(Constants.INTENT_FILTER_NO_INTERNET))
            // A dialog's context wraps the activity it was made for, so the base context is
            // compared by identity with the destroyed screen.
            assertFalse(screen.simpleName, ShadowDialog.getShownDialogs().any { it is NoInternetDialog && (it.context as ContextWrapper).baseContext === closed })
        }
    }
}
