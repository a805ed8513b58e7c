/*
 * Room access methods for the notification table; none are suspend functions, so callers run them
 * off the main thread.
 */
package com.welnerio.pharmacy.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface NotificationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(notification: Notification)

    /**
     * Exact string match on time, which is stored at minute precision.
     */
    @Query("SELECT * FROM notification where time=:time")
    fun getNotificationData(time: String): List<Notification>

    @Query("SELECT * FROM notification")
    fun getAllNotification(): List<Notification>

    @Delete
    fun delete(notification: Notification)
}
