/*
 * Application subclass that runs the base startup, then registers the LinkPulse tracker with
 * TrackingUtilities when AppPrefs' m() returns true. It installs KSAuthenticationProvider as the
 * authentication provider.
 */
package com.obreren.kls

import androidx.annotation.Keep
import com.visiolink.areader.linkpulse.LinkPulseTracker
import com.visiolink.reader.Application
import com.visiolink.reader.base.preferences.AppPrefs
import com.visiolink.reader.base.tracking.TrackingUtilities

@Keep
class KSApplication : Application() {
    override fun onCreate() {
        // The base startup runs first, so the shared AppPrefs and TrackingUtilities instances are
        // read only after it.
        super.onCreate()

        val prefs = AppPrefs.k.a()
        if (prefs.m()) {
            TrackingUtilities.a.q(LinkPulseTracker.getInstance())
        }
    }

    override fun registerAuthProvider() {
        authenticateManager.F(KSAuthenticationProvider())
    }
}
