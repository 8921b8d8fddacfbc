/*
 * Reads and writes login state and profile strings in user_preferences, fetching the file through
 * the app context on every access, so it needs Application.onCreate first.
 */
package com.visiolink.reader.base.utils

import android.content.Context
import com.visiolink.reader.Application

/** The reader's user, kept in "user_preferences". */
object User {
    const val e = 0
    const val LOGGED_IN = 1

    private val prefs get() = Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)

    /**
     * Any stored state except e counts as logged in; when nothing is stored, the default e gives
     * false.
     */
    fun a(): Boolean = prefs.getInt("user_state", e) != e

    fun x(state: Int) = prefs.edit().putInt("user_state", state).apply()

    fun w(name: String) = prefs.edit().putString("user_name", name).apply()

    fun q(email: String, customerNumber: String) = prefs.edit().putString("user_email", email).putString("user_customer_number", customerNumber).apply()

    fun u(label: String) = prefs.edit().putString("user_label", label).apply()

    fun label(): String? = prefs.getString("user_label", null)
}
