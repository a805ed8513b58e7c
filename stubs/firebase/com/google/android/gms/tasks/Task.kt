// Stand-in for Google Play services' Task, which these machines lack: it holds a result made on
// this device and hands it to each success listener on the main thread.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

class Task<T>(private val result: T) {
    fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post {
            if (!activity.isDestroyed) listener.onSuccess(result)
        }
        return this
    }
}
