package com.tordato.utils.tracking

/**
 * Whether the user lets the app track them; the data SDKs (Weplan, Bravovia) run only while
 * tracking is on.
 */
object TrackingHelper {

    @Volatile
    var trackingDisabled = false

    @JvmStatic
    fun isTracking(): Boolean = !trackingDisabled

    @JvmStatic
    fun isTrackingDisabled(): Boolean = trackingDisabled
}
