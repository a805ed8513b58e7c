/*
 * Robolectric tests of push messages. FirebaseMessaging stores a message in the Room notification
 * table at most once per minute and posts a notification, and a splash opened with title and body
 * extras stores that message. The notification screen lists stored rows with relative times, or a
 * not-found view when there are none. Database reads and writes go through offMain, and each test
 * starts with the table emptied.
 */
package com.welnerio.pharmacy

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnerio.pharmacy.activity.MainActivity
import com.welnerio.pharmacy.activity.NotificationActivity
import com.welnerio.pharmacy.activity.SplashActivity
import com.welnerio.pharmacy.database.Notification
import com.welnerio.pharmacy.database.NotificationDatabase
import com.welnerio.pharmacy.firebase.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the database again.
     */
    private val dao get() = NotificationDatabase.getDatabase(app)!!.notificationDao()

    /** Room keeps its queries off the main thread. */
    private fun <T> offMain(work: () -> T): T = Executors.newSingleThreadExecutor().submit(work).get()

    /**
     * Reads every stored row on a worker thread.
     */
    private fun stored() = offMain { dao.getAllNotification() }

    /**
     * For example, a test starting at second 57 sleeps to second 3 of the next minute, leaving
     * both of its pushes in one minute.
     */
    @Before
    fun setUp() {
        Host.prepare()
        // The database instance outlives a test in this host: start each one empty.
        offMain { dao.getAllNotification().forEach(dao::delete) }
        // Both messages of a test must fall in one minute.
        if (LocalDateTime.now().second >= 55) Thread.sleep(6_000)
    }

    private fun push(title: String?, body: String) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // The manifest must route this action to FirebaseMessaging, the class built below.
        val service = app.packageManager.resolveService(intent, 0)!!.serviceInfo
        assertEquals(FirebaseMessaging::class.java.name, service.name)
        // startCommand hands the intent, with its title and body extras, to the service's start
        // command.
        Robolectric.buildService(FirebaseMessaging::class.java, intent.putExtra("title", title).putExtra("body", body))
            .create().startCommand(0, 1)
    }

    @Test
    fun pushMessageIsStoredOncePerMinuteAndNotified() {
        push("Offer", "Flat 20% off on generics")
        Host.waitFor { stored().size == 1 }
        push("Offer again", "Same minute")
        // The second push in the same minute is not stored.
        Host.settle(500)
        assertEquals(listOf("Flat 20% off on generics"), stored().map { it.notification })
        // The stored time is the current minute in yyyy-MM-dd HH:mm.
        assertEquals(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), stored()[0].time)

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // One notification is posted, and it carries the later title.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Offer again", shadowOf(posted).contentTitle)
        assertEquals(R.drawable.ic_push_notifications, posted.smallIcon.resId)
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)

        push(null, "A message without a title")
        // A missing title is shown as Title is missing, and still only one notification is posted.
        assertEquals("Title is missing", shadowOf(shadowOf(manager).allNotifications.single()).contentTitle)
    }

    @Test
    fun openingFromANotificationStoresItsMessage() {
        Robolectric.buildActivity(
            SplashActivity::class.java,
            Intent(app, SplashActivity::class.java).putExtra("title", "Reminder").putExtra("body", "Refill due")
        ).setup()
        // The splash stores the message from its extras.
        Host.waitFor { stored().isNotEmpty() }
        assertEquals("Reminder", stored()[0].notification_title)
        assertEquals("Refill due", stored()[0].notification)
    }

    @Test
    fun notificationListShowsStoredMessagesOrNotFound() {
        val empty = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // With the table empty the not-found view shows.
        Host.waitFor { empty.findViewById<View>(R.id.tvNotificationNotFound)!!.visibility == View.VISIBLE }

        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        offMain {
            // Two rows, five minutes and three hours old, stored in the time format above.
            dao.insert(Notification("Flat 20% off", "Offer", false, LocalDateTime.now().minusMinutes(5).format(format)))
            dao.insert(Notification("Refill due", "Reminder", false, LocalDateTime.now().minusHours(3).format(format)))
        }
        val list = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.recNotification)!!
        Host.waitFor { list.childCount == 2 }
        fun text(row: Int, id: Int) = list.getChildAt(row).findViewById<TextView>(id)!!.text.toString()
        // Times are shown relative to now, such as 5 minutes ago and 3 hours ago.
        assertEquals("Offer", text(0, R.id.tvTitle))
        assertEquals("Flat 20% off", text(0, R.id.tvDescription))
        assertEquals("5 minutes ago", text(0, R.id.tvTime))
        assertEquals("Reminder", text(1, R.id.tvTitle))
        assertEquals("3 hours ago", text(1, R.id.tvTime))
    }
}
