/*
 * Builds the app's Analytics instance by wrapping a single AnalyticsTracker2, made from the given
 * context, in ServiceAnalyticsTracker.
 */
package com.garlano.ituner.analytics2

import android.content.Context
import com.garlano.coreprovider.analytics.AnalyticsTracker2

object AnalyticsFactory {
    @JvmStatic
    fun create(applicationContext: Context): Analytics {
        val services = listOf(AnalyticsTracker2(applicationContext))

        return ServiceAnalyticsTracker(services)
    }
}
