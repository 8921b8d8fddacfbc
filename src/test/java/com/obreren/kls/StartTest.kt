/*
 * Robolectric tests of start-up: the registered provider, the installation id kept the same in
 * both preference files across onCreate calls, LinkPulse registration controlled by
 * linkpulse_tracking, and the styling of the kiosk header and login control.
 */
package com.obreren.kls

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.visiolink.areader.linkpulse.LinkPulseTracker
import com.visiolink.reader.base.preferences.ReaderPreferenceUtilities
import com.visiolink.reader.base.tracking.TrackingUtilities
import no.klassekampen.areader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startRegistersProviderKeepsOneIdAndAddsLinkPulseOnlyWhenOn() {
        // The cast fails unless the test runs with the app's own application class.
        val ksApp = app as KSApplication
        assertTrue(ksApp.authenticateManager.provider is KSAuthenticationProvider)
        val id = app.getSharedPreferences("user_preferences", 0).getString("preference_unique_id", null)
        assertNotNull(id)
        // The same id appears in the default file that ReaderPreferenceUtilities reads.
        assertEquals(id, ReaderPreferenceUtilities.j("preference_unique_id"))

        val trackers = TrackingUtilities.a.trackers
        // The tracker set is a process-wide singleton filled by the first start, so it is cleared
        // to see what one more onCreate adds.
        trackers.clear()
        ksApp.onCreate()
        // With the flag at its default true, exactly the LinkPulse tracker is registered.
        assertEquals(setOf(LinkPulseTracker.getInstance()), trackers)
        // A second onCreate keeps the stored id instead of making a new one.
        assertEquals(id, ReaderPreferenceUtilities.j("preference_unique_id"))

        trackers.clear()
        // With the flag turned off, onCreate registers no tracker.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("linkpulse_tracking", false).commit()
        ksApp.onCreate()
        assertTrue(trackers.isEmpty())
    }

    /** Also the README's start command: prints what the kiosk shows. */
    @Test
    fun kioskShowsTopBgHeader() {
        // launch builds the manifest's launcher activity, which is the kiosk here.
        val kiosk = launch()
        val header = kiosk.findViewById<ImageView>(R.id.header_image)
        // The header background is set by background loading, so the test polls until it appears.
        idleUntil { header.background != null }

        val topBg = ContextCompat.getColor(app, R.color.top_bg)
        assertEquals(ImageView.ScaleType.FIT_XY, header.scaleType)
        val control = kiosk.findViewById<Button>(R.id.kiosk_login).text
        assertEquals(app.getString(R.string.login), control)
        // The header is tinted with top_bg over the image using SRC_ATOP; the filters compare
        // equal when color and mode match.
        assertEquals(PorterDuffColorFilter(topBg, PorterDuff.Mode.SRC_ATOP), header.colorFilter)
        // %08X prints the ARGB color as eight hex digits; for example, opaque red prints FF FF 00
        // 00 without the spaces.
        println("${kiosk.javaClass.simpleName}: header #%08X, login control '%s'".format(topBg, control))
    }
}
