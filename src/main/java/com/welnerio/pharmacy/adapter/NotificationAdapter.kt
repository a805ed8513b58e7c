/*
 * Binds notification records into rows that show the title, the body and how long ago the
 * notification was sent. The stored time string is parsed with the fixed pattern "yyyy-MM-dd
 * HH:mm" in the device's default time zone. It is turned into milliseconds and shown relative to
 * the current clock at bind time. getItemCount reads the public notifications list directly, so it
 * reflects whichever list is assigned at the moment.
 */
package com.welnerio.pharmacy.adapter

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnerio.pharmacy.R
import com.welnerio.pharmacy.database.Notification
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class NotificationAdapter(private val context: Context, var notifications: ArrayList<Notification>) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var tvTitle: TextView     =   view.findViewById<TextView>(R.id.tvTitle)
        var tvDescription: TextView    =   view.findViewById<TextView>(R.id.tvDescription)
        var tvTime: TextView    =   view.findViewById<TextView>(R.id.tvTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_notification,parent,false))
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = notifications[position].notification_title
        holder.tvDescription.text = notifications[position].notification
        // time must be non-null and match the pattern: the !! on a null value throws, and parse
        // throws on text it cannot read.
        val givenDateString = notifications[position].time

        val dateTimeFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val mDate: Date = dateTimeFormat.parse(givenDateString!!)!!
        val timeInMilliseconds: Long = mDate.time

        val  timeAgo: CharSequence =
            DateUtils.getRelativeTimeSpanString(timeInMilliseconds, Calendar.getInstance().timeInMillis, DateUtils.MINUTE_IN_MILLIS)

        holder.tvTime.text = timeAgo
    }

}
