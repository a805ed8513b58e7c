/*
 * A dialog without a title whose only content is a ProgressBar, shown and hidden by its callers.
 */
package com.welnerio.pharmacy.customeview

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar

class CustomProgressDialog(mContext: Context) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
    }
}
