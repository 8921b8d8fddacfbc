package com.visiolink.reader.base.preferences

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.visiolink.reader.Application

class AppPrefs(private val prefs: SharedPreferences) {
    /** Whether LinkPulse tracking is on; it is unless the setting turns it off. */
    fun m(): Boolean = prefs.getBoolean("linkpulse_tracking", true)

    companion object k {
        fun a() = AppPrefs(PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()))
    }
}
