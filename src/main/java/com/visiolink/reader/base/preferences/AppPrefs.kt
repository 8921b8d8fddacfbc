/*
 * Reads the linkpulse_tracking flag, which is true when it has never been set; the companion wraps
 * the default preferences file, so it needs Application.onCreate first.
 */
package com.visiolink.reader.base.preferences

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.visiolink.reader.Application

class AppPrefs(private val prefs: SharedPreferences) {
    fun m(): Boolean = prefs.getBoolean("linkpulse_tracking", true)

    companion object k {
        fun a() = AppPrefs(PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()))
    }
}
