package com.obreren.kls

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.view.ViewGroup
import android.webkit.WebView
import com.visiolink.areader.linkpulse.LinkPulseTracker
import com.visiolink.reader.base.model.ProvisionalKt.ProvisionalItem
import com.visiolink.reader.base.preferences.ReaderPreferenceUtilities
import com.visiolink.reader.login.LoginActivity
import no.klassekampen.areader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val item = ProvisionalItem("kk", "2026-12-16")
    private val oauthUrl get() = app.getString(R.string.aid_url_authenticate_oauth)
        .format(app.getString(R.string.customer_prefix), ReaderPreferenceUtilities.j("preference_unique_id"))

    private fun signIn(): LoginActivity {
        val intent = Intent(app, LoginActivity::class.java).putExtra("loginbuy.provisional_key", item)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.findViewById<android.view.View>(R.id.sign_in_button).performClick()
        return login
    }

    private fun webLogin() = Robolectric.buildActivity(KSWebActivity::class.java, shadowOf(signIn()).nextStartedActivityForResult.intent).setup().get()

    private val Activity.webView get() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView

    private fun Activity.redirect(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)

    @Test
    fun signInOpensWebLoginAtOauthUrlOrToastsWithoutNetwork() {
        val login = signIn()
        assertEquals(item, (login.supportFragmentManager.fragments.single() as KSLoginFragment).viewModel.x())
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(KSWebActivity.DS_WEB_LOGIN, started.requestCode)
        assertEquals(KSWebActivity::class.java.name, started.intent.component!!.className)
        assertEquals(oauthUrl, started.intent.getStringExtra("com.visiolink.reader.link"))

        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertNull(shadowOf(signIn()).nextStartedActivityForResult)
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun oauthRedirectSavesTokenAndReturnsIt() {
        val web = webLogin()
        assertEquals(oauthUrl, shadowOf(web.webView).lastLoadedUrl)
        assertFalse(web.redirect("https://example.org/page"))
        val events = LinkPulseTracker.getInstance().events.size

        assertTrue(web.redirect("vlinternal://oauth?client_token=T1"))
        assertEquals("T1", ReaderPreferenceUtilities.j("client_token"))
        assertEquals(events + 1, LinkPulseTracker.getInstance().events.size)
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
        val result = shadowOf(web).resultIntent
        assertEquals(List(3) { "T1" }, listOf(KSWebActivity.DS_USERNAME_KEY, KSWebActivity.DS_PASSWORD_KEY, KSWebActivity.DS_USERID_KEY).map { result.getStringExtra(it) })
        assertTrue(web.isFinishing)
    }

    @Test
    fun oauthLogoutClearsTokenAndCustomDataAndReloadsLogin() {
        val userPrefs = app.getSharedPreferences("user_preferences", 0)
        userPrefs.edit().putString("user_data_custom_name", "A").putString("user_data_custom_subscription", "B").putString("user_data_custom_other", "C").commit()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("client_token", "T1").commit()
        val web = webLogin()

        assertTrue(web.redirect("vlinternal://oauth?logout=1"))
        assertNull(ReaderPreferenceUtilities.j("client_token"))
        assertEquals(listOf("user_data_custom_other"), userPrefs.all.keys.filter { it.startsWith("user_data_custom_") })
        assertEquals(oauthUrl, shadowOf(web.webView).lastLoadedUrl)
        assertFalse(web.isFinishing)
    }
}
