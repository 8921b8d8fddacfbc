/*
 * Gives null for an absent key; the key is read from the default file, where Application copies
 * the installation id.
 */
package com.visiolink.reader.base.preferences

import android.preference.PreferenceManager
import com.visiolink.reader.Application

object ReaderPreferenceUtilities {
    fun j(key: String): String? = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).getString(key, null)
}
