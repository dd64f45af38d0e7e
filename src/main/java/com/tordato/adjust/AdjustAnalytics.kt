/*
 * Reports purchase events and ad revenue to the Adjust SDK and sets that SDK up. trackEvent turns
 * a SKU into an event token through skuToEventToken and drops the event when the token comes back
 * blank. Both track methods take revenue in micros and pass it on as a currency amount.
 */
package com.tordato.adjust

import android.app.Activity
import android.app.Application
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import timber.log.Timber

object AdjustAnalytics : AdjustTracker {
    override fun trackEvent(sku: String, revenueMicros: Long, currencyCode: String) {
        val eventToken = skuToEventToken(sku)

        // A blank token means skuToEventToken has no mapping for this SKU, so nothing is sent.
        if (eventToken.isBlank()) {
            Timber.w("SKU $sku not supported, ignoring event")
            return
        }

        val event = AdjustEvent(eventToken)

        // Micros become units by dividing by one million, so 2_500_000 becomes 2.5.
        event.setRevenue(revenueMicros / 1_000_000.0, currencyCode)

        Adjust.trackEvent(event)
    }

    override fun trackRevenue(revenueMicros: Long, currencyCode: String) {
        val adRevenue = AdjustAdRevenue("admob_sdk")
        adRevenue.setRevenue(revenueMicros / 1_000_000.0, currencyCode)

        Adjust.trackAdRevenue(adRevenue)
    }

    override fun initialize(
        application: Application,
        appToken: String,
        mainProcessName: String,
        isSandbox: Boolean,
        activityCrashReporter: ((Throwable) -> Unit)
    ) {
        // A blank app token returns before initSdk is called.
        if (appToken.isBlank()) {
            return
        }

        val environment = when {
            isSandbox -> AdjustConfig.ENVIRONMENT_SANDBOX
            else -> AdjustConfig.ENVIRONMENT_PRODUCTION
        }

        val config = AdjustConfig(application, appToken, environment)
        config.setProcessName(mainProcessName)

        // Debug logging is turned on only in the sandbox environment.
        if (isSandbox) {
            config.setLogLevel(LogLevel.DEBUG)
        }

        Adjust.initSdk(config)
    }

    fun skuToEventToken(sku: String): String {
        Timber.d("Converting SKU $sku to event token")

        // Only "pro_upgrade" maps to a token, and every other SKU yields an empty string.
        return when (sku) {
            "pro_upgrade" -> {
                "ADJUST_EVENT_TOKEN"
            }
            else -> {
                ""
            }
        }
    }
}
