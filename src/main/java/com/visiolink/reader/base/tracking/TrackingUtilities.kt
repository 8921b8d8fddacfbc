/*
 * Forwards each user-changed or logged-out call to every registered tracker in registration order;
 * the set ignores a second registration of the same tracker.
 */
package com.visiolink.reader.base.tracking

class TrackingUtilities {
    interface Tracker {
        fun p0()
        fun Z()
    }

    val trackers = LinkedHashSet<Tracker>()

    fun q(tracker: Tracker) {
        trackers += tracker
    }

    fun p0() = trackers.forEach { it.p0() }

    fun Z() = trackers.forEach { it.Z() }

    companion object {
        @JvmField
        val a = TrackingUtilities()
    }
}
