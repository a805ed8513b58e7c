/*
 * Loads the URL passed in the intent into a WebView and keeps every link the user follows inside
 * that same view. If the extra does not hold a valid URL, it shows a toast and closes. A
 * cancelable progress dialog is shown from each page start until that page finishes, and Back
 * steps through the WebView history before it leaves the screen.
 */
package com.welnerio.pharmacy.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.constant.AppUtils
import com.welnerio.pharmacy.customeview.CustomProgressDialog

import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra key for the address to open.
         */
        const val WEB_URL_PASSING_KEY = "web_url_key"
        const val WEB_PAGE_TITLE_KEY = "web_page_title"
    }

    lateinit var customProgressDialog: CustomProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        init()
    }

    private fun init() {
        customProgressDialog = CustomProgressDialog(this)
        // The user can dismiss the dialog while a slow page is still loading.
        customProgressDialog.setCancelable(true)
        val mUrl = AppUtils.appValidateString(intent?.getStringExtra(WEB_URL_PASSING_KEY), "")
        if (!URLUtil.isValidUrl(mUrl)) {
            Toast.makeText(this, getString(R.string.invalid_url), Toast.LENGTH_LONG).show()
            finish()
            // Returning stops setup here, so no dialog is shown and no page is loaded for a
            // rejected URL.
            return
        }
        AppUtils.showAndHideDialog(customProgressDialog, true)
        wvPage.loadUrl(mUrl)
        wvPage.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(
                webView: WebView?, request: WebResourceRequest?
            ): Boolean {
                // Loading the request here and returning true keeps the navigation inside this
                // WebView instead of passing it to another app.
                wvPage.loadUrl(request!!.url.toString())
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                AppUtils.showAndHideDialog(customProgressDialog, true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                AppUtils.showAndHideDialog(customProgressDialog, false)
            }
        }
    }

    override fun onBackPressed() {
        // Goes back through the pages visited inside the WebView first, and closes the activity
        // only when no history remains.
        if (wvPage.canGoBack()) {
            wvPage.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
