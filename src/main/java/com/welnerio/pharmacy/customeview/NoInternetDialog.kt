/*
 * Shows a dialog with a retry button when there is no connection. Retry asks ConnectionDetector
 * for a connection, and only on success sends a local broadcast with action
 * Constants.INTENT_FILTER_NO_INTERNET and dismisses. Otherwise the dialog stays open.
 */
package com.welnerio.pharmacy.customeview

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.constant.Constants
import com.welnerio.pharmacy.server.ConnectionDetector

class NoInternetDialog(mContext: Context) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_internet_connection)
        // Back press and outside touches cannot close it, so Retry is the only way out.
        setCancelable(false)
        findViewById<Button>(R.id.btn_retry).setOnClickListener {
            if (ConnectionDetector.isConnectedToInternet(it.context, false)) {
                val i = Intent()
                i.action = Constants.INTENT_FILTER_NO_INTERNET
                LocalBroadcastManager.getInstance(it.context).sendBroadcast(i)
                dismiss()
            }
        }
    }
}
