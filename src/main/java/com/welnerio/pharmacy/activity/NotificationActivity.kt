/*
 * Shows the notifications stored in NotificationDatabase as a vertical list with dividers, or a
 * not-found message when there are none. init wires the toolbar and list, hands the adapter the
 * activity's own notificationList, then starts GetDataFromDb. That task reads every row on a
 * worker thread and refills the shared list on the main thread before setUpData updates the views.
 * The database field has to be set before the task starts.
 */
package com.welnerio.pharmacy.activity

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.adapter.NotificationAdapter
import com.welnerio.pharmacy.database.Notification
import com.welnerio.pharmacy.database.NotificationDatabase

class NotificationActivity : AppCompatActivity() {

    /**
     * The adapter keeps this same instance, so results are copied into it in place; assigning a
     * new list here would leave the adapter drawing the old one.
     */
    private var notificationList: ArrayList<Notification> = ArrayList()
    private lateinit var notificationAdapter: NotificationAdapter
    private var notificationDatabase: NotificationDatabase? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.notification)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // Has to be set before GetDataFromDb is executed below, because doInBackground
        // dereferences it with !!.
        notificationDatabase = NotificationDatabase.getDatabase(this)
        findViewById<RecyclerView>(R.id.recNotification).layoutManager = LinearLayoutManager(this)
        notificationAdapter = NotificationAdapter(this,notificationList)
        findViewById<RecyclerView>(R.id.recNotification).adapter = notificationAdapter
        val itemDecoration: ItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        findViewById<RecyclerView>(R.id.recNotification).addItemDecoration(itemDecoration)
        GetDataFromDb(this).execute()
    }
    /**
     * doInBackground runs the DAO query off the main thread, and onPostExecute runs on the main
     * thread, so the list and views are only changed there.
     */
    private class GetDataFromDb(var context: NotificationActivity) : AsyncTask<Void, Void, List<Notification>>() {

        override fun doInBackground(vararg params: Void?): List<Notification> {
            return context.notificationDatabase!!.notificationDao().getAllNotification()
        }

        override fun onPostExecute(result: List<Notification>) {
            // Clearing first means a repeated load replaces the entries instead of appending
            // duplicates.
            context.notificationList.clear()
            if (result.isNotEmpty()){
                context.notificationList.addAll(result)
            }
            context.setUpData()
        }
    }

    fun setUpData(){
        // With rows, the not-found text is hidden and the adapter redraws from the refilled list;
        // with none, the list view is hidden and the text shown.
        if (notificationList.size > 0){
            findViewById<TextView>(R.id.tvNotificationNotFound).visibility = View.GONE
            notificationAdapter.notifyDataSetChanged()
        } else{
            findViewById<TextView>(R.id.tvNotificationNotFound).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recNotification).visibility = View.GONE
        }
    }
}
