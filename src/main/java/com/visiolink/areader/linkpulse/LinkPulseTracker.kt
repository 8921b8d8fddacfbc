/*
 * Keeps one shared tracker for the whole process, and it appends each user-changed and logged-out
 * notification to an in-memory list in call order.
 */
package com.visiolink.areader.linkpulse

import com.visiolink.reader.base.tracking.TrackingUtilities

/** LinkPulse is an outside analytics service: this tracker records its events here and sends nothing. */
class LinkPulseTracker private constructor() : TrackingUtilities.Tracker {
    val events = mutableListOf<String>()

    override fun p0() {
        events += "user changed"
    }

    override fun Z() {
        events += "logged out"
    }

    companion object {
        /**
         * Created eagerly with the companion, so every getInstance call returns this same object
         * and its events accumulate across callers and tests.
         */
        private val instance = LinkPulseTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
