/*
 * Keeps one process-wide Room database for the notification entity and hands out its DAO. Callers
 * reach it only through getDatabase.
 */
package com.welnerio.pharmacy.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Notification::class],
    version = 1,
    exportSchema = false
)
abstract class NotificationDatabase : RoomDatabase() {
    /**
     * Room generates the implementation of this DAO accessor.
     */
    abstract fun notificationDao(): NotificationDao

    companion object {
        /**
         * Built on the first getDatabase call and reused by every later call.
         */
        private var instance: NotificationDatabase? = null
        /**
         * Uses the application context, so the cached database doesn't hold on to the calling
         * service or activity.
         */
        fun getDatabase(context: Context): NotificationDatabase? {
            if (instance == null) {
                synchronized(NotificationDatabase::class) {
                    instance = Room
                        .databaseBuilder(
                            context.applicationContext,
                            NotificationDatabase::class.java,
                            "zeelab.db"
                        )
                        .build()
                }
            }
            return instance
        }
    }
}
