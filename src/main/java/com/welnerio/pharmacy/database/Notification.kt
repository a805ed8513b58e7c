/*
 * Room entity for one received push message; id stays zero until Room assigns the generated key on
 * insert.
 */
package com.welnerio.pharmacy.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notification")
data class Notification(
    val notification: String?,
    val notification_title: String?,
    val isRead: Boolean?,
    val time: String?
) {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
