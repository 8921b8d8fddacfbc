package com.visiolink.reader.login

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.visiolink.reader.Application

/** Shows the registered provider's login fragment. */
class LoginActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val provider = (Application.getAppContext() as Application).authenticateManager.provider
            supportFragmentManager.beginTransaction().replace(android.R.id.content, provider.getLoginFragment()).commitNow()
        }
    }
}
