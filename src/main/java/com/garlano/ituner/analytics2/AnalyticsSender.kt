package com.garlano.ituner.analytics2

import android.os.Bundle
import com.garlano.coreprovider.analytics.AnalyticsTracker

/** Sends one event or user property to every tracker. */
internal object AnalyticsSender {

    fun logEvent(services: List<AnalyticsTracker>, eventName: String, bundle: Bundle? = null) {
        services.forEach { it.logEvent(eventName, bundle) }
    }

    fun setUserProperty(services: List<AnalyticsTracker>, userProperty: String, value: String?) {
        services.forEach { it.setUserProperty(userProperty, value) }
    }
}
