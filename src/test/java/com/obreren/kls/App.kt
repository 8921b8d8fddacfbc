/*
 * Test helpers: app is Robolectric's application, launch builds whatever activity the manifest
 * marks as launcher, and idleUntil drains the main looper until a condition holds.
 */
package com.obreren.kls

import android.app.Activity
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app get() = RuntimeEnvironment.getApplication()

/** Starts the manifest's launcher activity, as the launcher does. */
fun launch(): Activity {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // setup runs create, start and resume, so onResume has already run when the activity is
    // returned.
    return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
}

/** Runs the main looper until done() holds, while Glide and OkHttp work on their own threads. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        // Fails the test after ten seconds; the 10 ms sleep lets background threads progress
        // between looper drains.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
