/*
 * Subclasses supply logout handling and the login fragment, and may override composeExtra to add
 * query text. check performs a blocking HTTP call, so it must run off the main thread, as the view
 * model's io scheduler does.
 */
package com.visiolink.reader.login

import android.app.Activity
import androidx.fragment.app.Fragment
import com.visiolink.reader.Application
import no.klassekampen.areader.R
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

abstract class StandardAuthenticationProvider {
    abstract fun onLogout(activity: Activity)

    open fun composeExtra(alternativeInput: String?): String = alternativeInput ?: ""

    abstract fun getLoginFragment(): Fragment

    /** Checks the credentials at the sign-in service: null when it accepts them, else its message. */
    fun check(userName: String, password: String, alternativeInput: String?): String? {
        val url = Application.getVR().s(R.string.url_authenticate).toHttpUrl().newBuilder()
            .addQueryParameter("username", userName).addQueryParameter("password", password).build()
        // The extra is appended raw after "&": with "a=1" the query ends "...&password=p&a=1". On
        // a network failure execute throws IOException, which the caller turns into a refusal.
        OkHttpClient().newCall(Request.Builder().url("$url&" + composeExtra(alternativeInput)).build()).execute().use {
            // Any 2xx status accepts; otherwise the body text, which may be null, becomes the
            // refusal message.
            return if (it.isSuccessful) null else it.body?.string()
        }
    }
}
