/*
 * Robolectric tests of the login flow: the kiosk control, the login screen, the web login and its
 * oauth redirects, the credential check against a local sign-in service, and logout. Robolectric
 * only records started intents and launches nothing, so signIn and logIn build each next activity
 * from the recorded intent and feed results back by hand. Tests that need the service create it
 * first and stop it in finally, so the next test can bind the same port.
 */
package com.obreren.kls

import android.app.Activity
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.webkit.WebView
import com.visiolink.areader.linkpulse.LinkPulseTracker
import com.visiolink.reader.Application
import com.visiolink.reader.base.preferences.ReaderPreferenceUtilities
import com.visiolink.reader.base.utils.User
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import stubs.ReaderActivity
import stubs.SignInService
import stubs.SmartLock

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var kiosk: Activity
    private lateinit var login: LoginActivity
    /**
     * The expected oauth URL: the format string filled with the customer prefix and the
     * installation id that Application copied into the default preferences.
     */
    private val oauthUrl get() = app.getString(R.string.aid_url_authenticate_oauth)
        .format(app.getString(R.string.customer_prefix), ReaderPreferenceUtilities.j("preference_unique_id"))

    /** From the kiosk's login control to the login screen's sign-in button; gives what that started. */
    private fun signIn(): ShadowActivity.IntentForResult? {
        kiosk = launch()
        kiosk.findViewById<View>(R.id.kiosk_login).performClick()
        // Built from the intent the kiosk recorded, so the login screen carries the kiosk's
        // provisional item extra.
        login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(kiosk).nextStartedActivityForResult.intent).setup().get()
        login.findViewById<View>(R.id.sign_in_button).performClick()
        // null when the button started nothing, as happens without a network.
        return shadowOf(login).nextStartedActivityForResult
    }

    /**
     * Throws a null-pointer error if sign-in started no activity.
     */
    private fun webLogin() = Robolectric.buildActivity(KSWebActivity::class.java, signIn()!!.intent).setup().get()

    private val Activity.webView get() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView

    /**
     * Calls the web view's client directly, as if the page navigated to url; the result says
     * whether the client consumed the navigation.
     */
    private fun Activity.redirect(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)

    /** Web login with token T1, then the check at the sign-in service. */
    private fun logIn(service: SignInService) {
        val web = webLogin()
        // The token T1 becomes user name, password and user id in the web result, as
        // oauthRedirectSavesTokenAndReturnsIt checks.
        web.redirect("vlinternal://oauth?client_token=T1")
        // LoginActivity passes the result on to its fragment, which starts the background check.
        shadowOf(login).receiveResult(web.intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        // Both outcomes show a toast, valid login or refusal, so this waits for either.
        idleUntil { ShadowToast.shownToastCount() > 0 }
        // Exactly one request, carrying the token as user name, password and external_user_id.
        assertEquals("/authenticate" to mapOf("username" to "T1", "password" to "T1", "external_user_id" to "T1"), service.requests.single())
    }

    @Test
    fun signInOpensWebLoginAtOauthUrlOrToastsWithoutNetwork() {
        val started = signIn()!!
        assertEquals(KSWebActivity.DS_WEB_LOGIN, started.requestCode)
        assertEquals(KSWebActivity::class.java.name, started.intent.component!!.className)
        assertEquals(oauthUrl, started.intent.getStringExtra("com.visiolink.reader.link"))

        // With no active network, connectivity checks such as WebActivity.canLoadUrl report false.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // A fresh kiosk and login screen; this time the button starts nothing and toasts instead.
        assertNull(signIn())
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun oauthRedirectSavesTokenAndReturnsIt() {
        val web = webLogin()
        assertEquals(oauthUrl, shadowOf(web.webView).lastLoadedUrl)
        // Ordinary pages aren't consumed, so the WebView loads them itself.
        assertFalse(web.redirect("https://example.org/page"))
        // Taken just before the oauth redirect, which must add exactly one tracker event.
        val events = LinkPulseTracker.getInstance().events.size

        assertTrue(web.redirect("vlinternal://oauth?client_token=T1"))
        // The token is saved in the default preferences file.
        assertEquals("T1", ReaderPreferenceUtilities.j("client_token"))
        assertEquals(events + 1, LinkPulseTracker.getInstance().events.size)
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
        val result = shadowOf(web).resultIntent
        assertEquals(List(3) { "T1" }, listOf(KSWebActivity.DS_USERNAME_KEY, KSWebActivity.DS_PASSWORD_KEY, KSWebActivity.DS_USERID_KEY).map { result.getStringExtra(it) })
        // The activity closes itself after setting its result.
        assertTrue(web.isFinishing)
    }

    @Test
    fun oauthLogoutClearsTokenAndCustomDataAndReloadsLogin() {
        val userPrefs = app.getSharedPreferences("user_preferences", 0)
        // Two custom keys must be removed and one kept, so the assertion below checks which keys
        // were chosen, not just the prefix.
        userPrefs.edit().putString("user_data_custom_name", "A").putString("user_data_custom_subscription", "B").putString("user_data_custom_other", "C").commit()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("client_token", "T1").commit()
        val web = webLogin()

        // The logout redirect is consumed rather than loaded.
        assertTrue(web.redirect("vlinternal://oauth?logout=1"))
        assertNull(ReaderPreferenceUtilities.j("client_token"))
        assertEquals(listOf("user_data_custom_other"), userPrefs.all.keys.filter { it.startsWith("user_data_custom_") })
        // It reloads the oauth login page and stays open for a new login.
        assertEquals(oauthUrl, shadowOf(web.webView).lastLoadedUrl)
        assertFalse(web.isFinishing)
    }

    @Test
    fun acceptedLoginHandsItemBackAndKioskOpensReaderAtPage1() {
        // Accepts only T1, the token that logIn sends.
        val service = SignInService(setOf("T1"))
        try {
            logIn(service)
            // LoginActivity finishes from a posted runnable, so the looper must run first.
            idleUntil { login.isFinishing }
            assertTrue(User.a())
            assertEquals(app.getString(R.string.login_valid), ShadowToast.getTextOfLatestToast())

            // Returns the login result to the kiosk, whose result handling should start the
            // reader.
            shadowOf(kiosk).receiveResult(login.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
            val reader = shadowOf(kiosk).nextStartedActivity
            assertEquals(ReaderActivity::class.java.name, reader.component!!.className)
            // Page 1 rather than the default 0 shows that the kiosk chose the page.
            assertEquals(1, reader.getIntExtra("com.visiolink.reader.action.PAGE_TO_OPEN_ON_START", 0))
            // The item that the kiosk's click put into the login intent is the one handed to the
            // reader; the comparison works because ProvisionalItem is a data class.
            assertEquals(login.intent.extras!!.get("loginbuy.provisional_key"), reader.extras!!.get("loginbuy.provisional_key"))
        } finally {
            service.stop()
        }
    }

    @Test
    fun refusedLoginShowsServiceMessageAndDeletesSmartLockCredentials() {
        // Knows no tokens, so every check gets 403 with "Unknown login".
        val service = SignInService(emptySet())
        try {
            // deletions is process-wide, so the test compares against the count taken before the
            // login.
            val deletions = SmartLock.deletions
            logIn(service)
            assertEquals("Unknown login", ShadowToast.getTextOfLatestToast())
            // The deletion event follows the failure on the io thread, so the test waits for it.
            idleUntil { SmartLock.deletions == deletions + 1 }
            // A refused login leaves the user logged out and the login screen open.
            assertFalse(User.a() || login.isFinishing)

            (login.supportFragmentManager.fragments.single() as KSLoginFragment).viewModel.E("T1", "")
            // The empty password returned before any request, so the count stays at one.
            assertEquals(1, service.requests.size)
        } finally {
            service.stop()
        }
    }

    @Test
    fun composeExtraAddsExternalUserIdOnlyForAStoredSsoid() {
        val provider = (app as Application).authenticateManager.provider
        // With no ssoid stored, the input passes through unchanged.
        assertEquals("a=1", provider.composeExtra("a=1"))
        app.getSharedPreferences("user_preferences", 0).edit().putString("ssoid", "77").commit()
        // Once ssoid 77 is stored in user_preferences, external_user_id=77 is joined on with "&".
        assertEquals("a=1&external_user_id=77", provider.composeExtra("a=1"))
    }

    @Test
    fun kioskControlLogsOutAtSignInServiceAndOffersLoginAgain() {
        val service = SignInService(emptySet())
        try {
            val userPrefs = app.getSharedPreferences("user_preferences", 0)
            userPrefs.edit().putString("ssoid", "77").commit()
            User.u("Ola")
            // Marks the user as logged in with label Ola before the kiosk starts, so onResume
            // shows that label.
            User.x(User.LOGGED_IN)
            val control = launch().findViewById<Button>(R.id.kiosk_login)
            assertEquals("Ola", control.text)
            // Holds the live list, so drop(before) below sees the events that the click adds.
            val events = LinkPulseTracker.getInstance().events
            val before = events.size

            control.performClick()
            assertFalse(User.a())
            // Logout stores an empty ssoid rather than removing it.
            assertEquals("", userPrefs.getString("ssoid", null))
            // Both tracker calls arrive, in this order.
            assertEquals(listOf("user changed", "logged out"), events.drop(before))
            assertEquals(app.getString(R.string.login), control.text)
            // The logout request arrives asynchronously, so the test polls until the service has
            // recorded it.
            idleUntil { service.requests.isNotEmpty() }
            // state is the installation id followed by ",kk"; the same URL serves as returnUrl and
            // errorUrl.
            val returnUrl = app.getString(R.string.openid_redirect) + "?state=" + ReaderPreferenceUtilities.j("preference_unique_id") + ",kk"
            val query = mapOf("clientId" to app.getString(R.string.openid_client_id), "returnUrl" to returnUrl, "errorUrl" to returnUrl)
            // Only the logout request: logging out checks no credentials.
            assertEquals("/logout" to query, service.requests.single())
        } finally {
            service.stop()
        }
    }
}
