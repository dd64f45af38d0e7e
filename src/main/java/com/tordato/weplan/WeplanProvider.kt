package com.tordato.weplan

import android.app.Application
import com.tordato.utils.tracking.TrackingHelper
import com.tordato.weplan.data.WeplanFallbackSource
import com.tordato.weplan.data.WeplanSdkSource
import com.tordato.weplan.data.WeplanSource

object WeplanProvider {
    fun createDataSource(application: Application, clientId: String, clientSecret: String, getUserConsent: () -> Boolean): WeplanSource {
        // When tracking is on, the returned source disables the SDK on refresh instead of starting
        // it.
        return if(TrackingHelper.isTracking())
            WeplanFallbackSource(application)
        else
            WeplanSdkSource(application, clientId, clientSecret, getUserConsent)
    }
}
