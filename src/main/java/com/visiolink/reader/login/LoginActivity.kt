/*
 * Hosts the registered provider's login fragment, passes every activity result to its fragments,
 * and closes after the fragment reports a successful login through Callback. It hands credential
 * deletion to SmartLock.
 */
package com.visiolink.reader.login

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.visiolink.reader.Application
import stubs.SmartLock

class LoginActivity : FragmentActivity(), StandardLoginFragment.Callback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            val provider = (Application.getAppContext() as Application).authenticateManager.provider
            supportFragmentManager.beginTransaction().replace(android.R.id.content, provider.getLoginFragment()).commitNow()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This is how a web-login result reaches the fragment that starts the credential check.
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /** Closes the screen after the fragment has set its result, which follows this call. */
    override fun g(loggedIn: Boolean) {
        if (loggedIn) window.decorView.post { finish() }
    }

    override fun deleteSmartLockCredentials() = SmartLock.deleteCredentials()
}
