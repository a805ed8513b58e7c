/*
 * Wraps one app-private SharedPreferences file as a process-wide key-value store with typed
 * getters that fall back to false, an empty string or zero. setPreference must run first, because
 * every other member reads the lateinit field and throws UninitializedPropertyAccessException
 * until it is set; WelneRio does this in onCreate.
 */
package com.welnerio.pharmacy.app

import android.content.Context
import android.content.SharedPreferences

object ApplicationSession {

    /**
     * Assigned only by setPreference and read by every other method here.
     */
    lateinit var sharedPreferences: SharedPreferences

    fun setPreference(context: Context) {
        sharedPreferences = context.getSharedPreferences("com.apps.mysambandh", Context.MODE_PRIVATE)
    }

    fun putData(keyName: String, value: Any?) {
        // Null is silently ignored, so passing null never removes an existing key; clearData does
        // that.
        if(value == null) return
        val editor = sharedPreferences.edit()
        // Types outside these five are stored as their toString text, e.g. a Double 2.5 becomes
        // the String "2.5" and must be read back with getString.
        when (value) {
            is Boolean -> editor.putBoolean(keyName, value)
            is String -> editor.putString(keyName, value)
            is Int -> editor.putInt(keyName, value)
            is Long -> editor.putLong(keyName, value)
            is Float -> editor.putFloat(keyName, value)
            else -> editor.putString(keyName, value.toString())
        }

        editor.apply()
        editor.commit()
    }

    fun putStringSet(keyName: String, value: Set<String>) {
        val editor = sharedPreferences.edit()
        editor.putStringSet(keyName, value)
        editor.apply()
        editor.commit()
    }

    fun getBoolean(keyName: String): Boolean {
        return sharedPreferences.getBoolean(keyName, false)
    }

    fun getString(keyName: String): String {
        // The non-null default keeps the !! from failing when the key is absent, which yields an
        // empty string.
        return sharedPreferences.getString(keyName, "")!!
    }

    fun getFloat(keyName: String): Float {
        return sharedPreferences.getFloat(keyName, 0f)
    }

    fun getInt(keyName: String): Int {
        return sharedPreferences.getInt(keyName, 0)
    }

    fun getLong(keyName: String): Long {
        return sharedPreferences.getLong(keyName, 0)
    }

    fun getStringSet(keyName: String): MutableSet<String>? {
        // Unlike the other getters, this returns null when the key is absent.
        return sharedPreferences.getStringSet(keyName, null)
    }

    fun clearAllData(): Boolean {
        // commit writes synchronously and returns whether the write succeeded.
        return sharedPreferences.edit().clear().commit()
    }

    fun clearData(keyName: String): Boolean {
        return sharedPreferences.edit().remove(keyName).commit()
    }

    fun getAllData(): Map<String, *> {
        return sharedPreferences.all
    }

    fun clearArrayString(keys: ArrayList<String>) {
        for (s in keys) {
            // Each key gets its own editor and an asynchronous apply.
            sharedPreferences.edit().remove(s).apply()
        }
    }
}
