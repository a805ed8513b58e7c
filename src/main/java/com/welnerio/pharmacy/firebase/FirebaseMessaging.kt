/*
 * Receives push messages, saves each one to the local notification table on a background task, and
 * posts a system notification for it. onMessageReceived builds a Notification row stamped with the
 * current minute, hands it to InsertTask, then calls sendNotification. The insert and the display
 * don't depend on each other, so the notification is shown whether or not the row is saved.
 * InsertTask skips the insert when a row with the same time already exists.
 */
package com.welnerio.pharmacy.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.activity.MainActivity
import com.welnerio.pharmacy.database.Notification
import com.welnerio.pharmacy.database.NotificationDatabase
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.json.JSONObject

class FirebaseMessaging : FirebaseMessagingService() {
    companion object {
        const val TAG = "FirebaseMessaging"
    }

    /**
     * Reads the data payload's "body" and "title" keys; a missing one takes its fallback text.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data

        Log.d(TAG, "$data")

        // The data map is wrapped in a JSONObject so optString can supply the fallback for a
        // missing key.
        val json = JSONObject(data)
        val body = json.optString("body", null) ?: "Message Is missing"
        val title = json.optString("title", null) ?: "Title is missing"

        val current = LocalDateTime.now()
        // Minute precision means two messages in the same minute share a time value, so InsertTask
        // stores only the first of them.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        val time = current.format(formatter)

        val notification = Notification(body, title, false, time)
        InsertTask(this, notification).execute()
        sendNotification(title, body)
    }

    /**
     * The service itself is passed as context; getDatabase takes the application context from it.
     */
    private class InsertTask(var context: Context, var notification: Notification) :
        AsyncTask<Void, Void, Boolean>() {

        override fun doInBackground(vararg params: Void?): Boolean {
            var result = false
            val db = NotificationDatabase.getDatabase(context)!!
            val dao = db.notificationDao()
            val notifications =
                dao.getNotificationData(notification.time!!) // to check if the value exists in the database or not
            // An empty result means no row has this exact minute yet. Otherwise the message isn't
            // stored and false is returned.
            if (notifications.isNullOrEmpty()) {
                db.notificationDao().insert(notification)
                result = true
            }
            return result
        }

        /**
         * Runs on the main thread after doInBackground; a false result only logs.
         */
        override fun onPostExecute(inserted: Boolean?) {
            if (!inserted!!) {
                Log.d("Notification", "Fail to insert notification")
            }
        }
    }


    /**
     * Only calls the base class; the token isn't stored or sent anywhere here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    private fun sendNotification(title: String, message: String) {
        // Every message uses this same channel id. On O and later, creating it again updates the
        // channel's name to the latest title.
        val channelId: String = "my_channel_01"
        val channel: NotificationChannel = NotificationChannel(
            channelId, title, NotificationManager.IMPORTANCE_HIGH
        )

        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // This assignment replaces the flag added just above, leaving CLEAR_TOP plus SINGLE_TOP so
        // an existing MainActivity on top is reused rather than recreated.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent =
            PendingIntent.getActivity(this, 1251, intent, PendingIntent.FLAG_ONE_SHOT)

        val notification: android.app.Notification = android.app.Notification.Builder(this)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_push_notifications)
            .setChannelId(channelId)
            .setContentIntent(pendingIntent)
            .build()

        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 1 makes each new message replace the previous one in the shade rather than
        // add another.
        notificationManager.notify(1, notification)
    }
}
