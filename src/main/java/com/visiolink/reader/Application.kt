/*
 * On each onCreate, the application publishes itself as the global context and makes sure an
 * installation id is stored. It then lets subclasses register their sign-in provider. Static
 * helpers hand out that context and a string-resource reader built on it, so they work only after
 * onCreate has run.
 */
package com.visiolink.reader

import android.content.Context
import android.preference.PreferenceManager
import com.visiolink.reader.login.AuthenticateManager
import java.util.UUID

open class Application : android.app.Application() {
    val authenticateManager = AuthenticateManager()

    override fun onCreate() {
        super.onCreate()
        appContext = this

        // The installation's id, made once; kept in both files that its readers use.
        val prefs = getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        val uniqueId = prefs.getString(UNIQUE_ID, null) ?: UUID.randomUUID().toString()
        // commit writes synchronously, so the id is already stored when anything reads it right
        // after onCreate.
        prefs.edit().putString(UNIQUE_ID, uniqueId).commit()
        // ReaderPreferenceUtilities.j reads this default file, so this copy is what it returns for
        // preference_unique_id.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(UNIQUE_ID, uniqueId).commit()

        // This runs last, after appContext is set. The base body is empty, so
        // authenticateManager.provider stays unset, and throws on read, unless a subclass assigns
        // it here.
        registerAuthProvider()
    }

    open fun registerAuthProvider() {
    }

    class VR(private val context: Context) {
        fun s(resId: Int): String = context.getString(resId)
    }

    companion object {
        private const val UNIQUE_ID = "preference_unique_id"
        /**
         * lateinit: getAppContext and getVR throw if they are called before the first onCreate.
         */
        private lateinit var appContext: Application

        @JvmStatic
        fun getAppContext(): Context = appContext

        @JvmStatic
        fun getVR(): VR = VR(appContext)
    }
}
