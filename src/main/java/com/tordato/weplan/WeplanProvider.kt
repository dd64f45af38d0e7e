package com.tordato.weplan

import android.app.Application
import com.tordato.utils.tracking.TrackingHelper
import com.tordato.weplan.data.WeplanFallbackSource
import com.tordato.weplan.data.WeplanSdkSource
import com.tordato.weplan.data.WeplanSource

object WeplanProvider {
    fun createDataSource(app: Application, appid: String, secret: String, getUserConsent: () -> Boolean): WeplanSource {
        // When tracking is off, the returned source disables the SDK on refresh instead of starting
        // it.
        return if(TrackingHelper.isTrackingDisabled())
            WeplanFallbackSource(app)
        else
            WeplanSdkSource(app, appid, secret, getUserConsent)
    }
}
