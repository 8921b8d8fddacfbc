package com.visiolink.reader.login

import android.app.Activity
import androidx.fragment.app.Fragment

abstract class StandardAuthenticationProvider {
    abstract fun onLogout(activity: Activity)

    /** What is sent with the credentials beside user name and password. */
    open fun composeExtra(alternativeInput: String?): String = alternativeInput ?: ""

    abstract fun getLoginFragment(): Fragment
}
