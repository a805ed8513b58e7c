/*
 * Initialises ApplicationSession once when the process starts.
 */
package com.welnerio.pharmacy.app

import android.app.Application

class WelneRio : Application(){

    override fun onCreate() {
        super.onCreate()
        ApplicationSession.setPreference(this)

    }
}
