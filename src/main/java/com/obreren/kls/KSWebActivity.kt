/*
 * Web login activity whose WebViewClient catches every "vlinternal" URL and handles the host
 * "oauth" itself. It parses the query: a client_token parameter is saved to the default shared
 * preferences, User state is reset, and the token goes back to the caller through handleLogin,
 * which finishes the activity. A logout parameter removes the saved token, clears the custom user
 * data keys and reloads the OAuth page. start() opens the activity for result with DS_WEB_LOGIN,
 * which KSLoginFragment checks.
 */
package com.obreren.kls

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.annotation.Keep
import com.visiolink.reader.Application
import com.visiolink.reader.base.network.URLHelper
import com.visiolink.reader.base.preferences.ReaderPreferenceUtilities
import com.visiolink.reader.base.tracking.TrackingUtilities
import com.visiolink.reader.base.utils.User
import com.visiolink.reader.ui.WebActivity
import no.klassekampen.areader.R
import java.net.URI
import java.net.URISyntaxException

@Keep
class KSWebActivity : WebActivity() {
    override fun getWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Returns true for every vlinternal URL, so the WebView never tries to load one, even
             * if its host is not "oauth"; other schemes and unparsable URLs return false and load
             * normally.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    val uri = URI(url)
                    if (uri.scheme == "vlinternal") {
                        if (uri.host == "oauth") {
                            val query: String = uri.query ?: ""
                            // For example "client_token=abc&logout=1" gives {client_token=abc,
                            // logout=1}; a part without "=" is skipped, "a=b=c" keeps only "b",
                            // and a repeated key keeps its last value.
                            val queryArray = query.split("&").toTypedArray()

                            val params = HashMap<String, String>()
                            for (param in queryArray) {
                                val s = param.split("=").toTypedArray()
                                if (s.size < 2) {
                                    continue
                                }
                                params[s[0]] = s[1]
                            }

                            // The token lives in the default shared preferences, not in the
                            // "user_preferences" file used for the other user data.
                            val sharedpref = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())

                            if (params.containsKey(clientTokenKey)) {
                                val editor = sharedpref.edit()
                                val clientToken = params[clientTokenKey]

                                User.u(Application.getVR().s(R.string.logout))
                                User.q("", "0")
                                editor.putString(clientTokenKey, clientToken)
                                editor.commit()

                                TrackingUtilities.a.p0()

                                // The token fills all three result fields; a missing value becomes
                                // an empty string.
                                handleLogin(clientToken ?: "", clientToken ?: "", clientToken ?: "")
                            }
                            // If both keys are present, the login branch runs first and this
                            // branch then removes the token just saved.
                            if (params.containsKey(logoutKey)) {
                                val editor = sharedpref.edit()
                                editor.remove(clientTokenKey)
                                editor.commit()

                                clearUserDataCustom()

                                TrackingUtilities.a.p0()

                                // The raw template is passed on here; loadOauthUrl fills in its
                                // placeholders.
                                loadOauthUrl(view, getString(R.string.aid_url_authenticate_oauth))
                            }
                        }

                        return true
                    }
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }

                return false
            }

            /**
             * The same name serves as the query parameter and as the preference key.
             */
            private val clientTokenKey = "client_token"
            private val logoutKey = "logout"

            /**
             * Removes "user_data_custom_" plus each name from the resource array; for example
             * "email" becomes "user_data_custom_email".
             */
            private fun clearUserDataCustom() {

                val context = Application.getAppContext()
                val sharedpref = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
                val editor = sharedpref.edit()

                val userDataKeys = context.resources.getStringArray(R.array.authenticate_user_data_custom)

                for (key in userDataKeys) {
                    editor.remove("user_data_custom_$key")
                }

                editor.commit()
            }

            /**
             * A null view is ignored; a null url throws at the !!. With prefix "kk", id "u1" and
             * saved token "t", the template is formatted with "kk" and "u1" and then gets
             * "&client_token=t" appended.
             */
            fun loadOauthUrl(view: WebView?, url: String?) {
                if (view == null)
                    return

                val customerPrefix = Application.getAppContext().resources.getString(R.string.customer_prefix)
                val uniqueId = ReaderPreferenceUtilities.j("preference_unique_id")

                var url = String.format(url!!, customerPrefix, uniqueId)

                val clientToken = ReaderPreferenceUtilities.j(clientTokenKey)

                if (clientToken != null && clientToken.isNotEmpty()) {
                    url = url + "&client_token=" + clientToken
                }

                view.loadUrl(url)
            }

        }
    }

    /**
     * Sends RESULT_OK with the three values under the DS_ keys, which
     * KSLoginFragment.onActivityResult reads, and then closes the web screen.
     */
    fun handleLogin(username: String, password: String, userID: String) {
        val intent = Intent()
        intent.putExtra(DS_USERNAME_KEY, username)
        intent.putExtra(DS_PASSWORD_KEY, password)
        intent.putExtra(DS_USERID_KEY, userID)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        private fun createIntent(context: Activity, url: String) : Intent {
            val intent = Intent(context, KSWebActivity::class.java)
            intent.putExtra("com.visiolink.reader.link", url)
            return intent
        }

        /**
         * Request code that KSLoginFragment checks before reading the DS_ extras.
         */
        const val DS_WEB_LOGIN = 4200
        const val DS_USERNAME_KEY = "ds_username"
        const val DS_PASSWORD_KEY = "ds_password"
        const val DS_USERID_KEY = "ds_userid"

        fun start(activity: Activity, originalUrl: String) {
            // The URL is passed through URLHelper.c, and canLoadUrl is checked on the rewritten
            // URL, not on the original one.
            val actualUrl = URLHelper.c(originalUrl)
            if (!WebActivity.canLoadUrl(actualUrl)) {
                Toast.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show()
                return
            }
            val intent = createIntent(activity, actualUrl)
            // The flag is stored under the extra "com.visiolink.reader.web_view_handles_links"
            // next to the URL.
            intent.putExtra("com.visiolink.reader.web_view_handles_links", true)


            activity.startActivityForResult(intent, DS_WEB_LOGIN)
            // Passing 0 for both animations turns off the transition when the web screen opens.
            activity.overridePendingTransition(0, 0)
        }
    }
}
