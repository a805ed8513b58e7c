// Stand-in for Firebase Cloud Messaging's service, which needs Google Play services: a message is
// a start intent (action com.google.firebase.MESSAGING_EVENT) whose string extras become the
// RemoteMessage's data.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

class RemoteMessage(val data: Map<String, String>)

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        val data = HashMap<String, String>()
        extras?.keySet()?.forEach { key -> extras.getString(key)?.let { data[key] = it } }
        onMessageReceived(RemoteMessage(data))
        stopSelf(startId)
        return START_NOT_STICKY
    }

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}
}
