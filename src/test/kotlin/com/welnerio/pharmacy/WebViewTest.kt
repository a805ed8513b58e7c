/*
 * Opens WebViewActivity with a URL extra and checks that a valid URL is loaded into the web view,
 * while an invalid one gives a toast and closes the screen.
 */
package com.welnerio.pharmacy

import android.content.Intent
import android.webkit.WebView
import com.welnerio.pharmacy.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    /**
     * url may be null; it goes into the intent under WEB_URL_PASSING_KEY before the activity is
     * created.
     */
    private fun open(url: String?) = Robolectric.buildActivity(
        WebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra(WebViewActivity.WEB_URL_PASSING_KEY, url)
    ).setup().get()

    @Test
    fun validUrlLoadsInTheWebView() {
        val page = open("https://pharmacy.example/offers")
        assertEquals("https://pharmacy.example/offers", shadowOf(page.findViewById<WebView>(R.id.wvPage)!!).lastLoadedUrl)
    }

    @Test
    fun invalidUrlShowsInvalidUrlAndCloses() {
        val page = open("not a url")
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }
}
