/*
 * Reads and writes ssoid in user_preferences, the same file that User and Application use; writing
 * null removes the key, and apply stores asynchronously.
 */
package com.visiolink.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.visiolink.reader.Application

class UserPreferences(private val prefs: SharedPreferences) {
    fun n(): String? = prefs.getString("ssoid", null)

    fun y(ssoid: String?) {
        prefs.edit().putString("ssoid", ssoid).apply()
    }

    companion object n {
        fun a() = UserPreferences(Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE))
    }
}
