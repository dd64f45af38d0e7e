/*
 * Adds each ad's revenue to a lifetime total kept in AdPreferences and reports that total to
 * analytics. Revenue that is not positive is dropped, and revenue in any currency other than USD
 * goes to the error reporter without being counted.
 */
package com.garlano.ituner.ad.usecase

import com.garlano.coreprovider.ads.domain.AdFormat2
import com.garlano.coreprovider.ads.domain.AdResponseInfo
import com.garlano.coreprovider.preferences.AdPreferences
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.media.service2.dependencies.crashreporter.ErrorReporter
import timber.log.Timber

class AdRevenueTracker(
    private val analytics: Analytics,
    private val preferences: AdPreferences,
    private val crashReporter: ErrorReporter,
) {

    fun trackLtv(type: AdFormat2, value: AdResponseInfo) {
        if (value.amount <= 0) {
            return
        }

        // Only USD is added, so the stored total stays in one currency. Other currencies are
        // recorded as errors and skipped, leaving the total unchanged.
        if (value.currency != "USD") {
            crashReporter.recordException(IgnoredCurrencyException(value.currency))
            return
        }

        // Micros of USD: a stored 1500000 plus 20000 gives 1520000, which is saved before it is
        // sent.
        val total = preferences.getAnalyticsLtvUsd() + value.revenueMicros
        Timber.tag("Ads").d("Invoked analytics LTV use case $type (total=$total): $value")
        preferences.setAnalyticsLtvUsd(total)
        analytics.sendUserLtv(total)
    }
}
