/*
 * Authentication provider that pairs the standard login flow with an OpenID-style remote logout
 * and supplies KSLoginFragment as the login screen. On logout it clears tracking and user state,
 * blanks the stored ssoid, wipes WebView cookies and then sends an asynchronous logout request.
 * composeExtra extends the base extra string with the user id from UserPreferences. The logout URL
 * is built from string resources plus the "preference_unique_id" value in the "user_preferences"
 * file.
 */
package com.obreren.kls

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.webkit.CookieManager
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.visiolink.reader.Application
import com.visiolink.reader.base.preferences.UserPreferences
import com.visiolink.reader.base.tracking.TrackingUtilities
import com.visiolink.reader.base.utils.L
import com.visiolink.reader.base.utils.User
import com.visiolink.reader.login.StandardAuthenticationProvider
import no.klassekampen.areader.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Call
import okhttp3.Callback
import java.io.IOException

@Keep
class KSAuthenticationProvider : StandardAuthenticationProvider() {
    private val userPreferences: UserPreferences = UserPreferences.n.a()

    /**
     * Only logs: a network failure or a non-2xx response is written to the log and nothing else
     * happens, so local logout has already finished whatever the server answers.
     */
    class LogoutCallback : Callback {
        override fun onFailure(call: Call, e: IOException) {
            e.printStackTrace()
            L.f("AppAuthenticationProvider", "logout onFailure:" + e.message)
        }

        override fun onResponse(call: Call, response: Response) {
            if (!response.isSuccessful) {
                L.f("AppAuthenticationProvider", "logout message:" + response.message)
            }
        }
    }

    /**
     * removeAllCookies works asynchronously; its callback only logs whether any cookie was
     * removed.
     */
    private fun clearCookies() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies { value -> L.f("clearCookies", if (value) "Cookies Deleted" else "No cookies Deleted") }
    }

    /**
     * Order of steps: tracking and User cleanup (only when User.a() is true), then the ssoid
     * preference, then cookies, then the remote logout request.
     */
    override fun onLogout(activity: Activity) {
        // LogOut Tracking
        if (User.a()) {
            val tracking = TrackingUtilities.a
            tracking.p0()
            tracking.Z()
            User.x(User.e)
            // Cleanup
            User.w("")
        }

        val prefs: SharedPreferences = Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)

        val editor = prefs.edit()
        // The key is kept with an empty value rather than removed, and commit() writes it
        // synchronously before the cookies are cleared.
        editor.putString("ssoid", "")
        editor.commit()

        clearCookies()
        oauthLogout()
    }

    /**
     * The base string is extended only when UserPreferences' n() is non-blank; for example base
     * "a=1" with n() = "42" gives "a=1&external_user_id=42", while null, "" or "  " leave "a=1"
     * unchanged.
     */
    override fun composeExtra(alternativeInput: String?): String {
        var composed = super.composeExtra(alternativeInput)

        val ssoid = userPreferences.n()
        if (!ssoid.isNullOrBlank()) {
            composed += "&external_user_id=$ssoid"
        }

        return composed
    }

    /**
     * Returns true as soon as the request is queued; the server's answer reaches only
     * LogoutCallback.
     */
    fun oauthLogout(): Boolean {
        val prefs: SharedPreferences = Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)

        val vr = Application.getVR()
        val redirect = vr.s(R.string.openid_redirect)
        val client_id = vr.s(R.string.openid_client_id)
        // A missing id is concatenated as the text "null"; for example redirect "r", id "u1" and
        // prefix "kk" give "r?state=u1,kk".
        val unique_id = prefs.getString("preference_unique_id", null)
        val url_logout = vr.s(R.string.openid_url_logout)

        val return_url = redirect + "?state=" + unique_id + "," + Application.getVR().s(R.string.customer_prefix)

        val httpClient = OkHttpClient()

        val httpUrl = url_logout.toHttpUrlOrNull()
        // The !! throws a NullPointerException if the logout resource does not parse as an http or
        // https URL.
        val builder = httpUrl!!.newBuilder()
        // addQueryParameter percent-encodes each value; the same return URL serves as both the
        // success and the error target.
        builder.addQueryParameter("clientId", client_id)
        builder.addQueryParameter("returnUrl", return_url)
        builder.addQueryParameter("errorUrl", return_url)

        val url = builder.build().toString()

        val request = Request.Builder()
                .url(url)
                .build()
        // enqueue runs the call on OkHttp's dispatcher threads, so the callback never runs on the
        // main thread.
        httpClient.newCall(request).enqueue(LogoutCallback())

        return true
    }

    override fun getLoginFragment(): Fragment {
        return KSLoginFragment()
    }
}
