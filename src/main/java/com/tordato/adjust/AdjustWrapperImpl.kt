/*
 * Connects the app to the Adjust SDK. onCreate must run first: it picks sandbox or production and
 * registers activity callbacks that forward resume and pause to Adjust. Ad revenue and purchase
 * amounts arrive in micros and are turned into currency units before tracking. A purchase is
 * tracked only when its SKU maps to a non-blank event token.
 */
package com.tordato.adjust

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import timber.log.Timber

object AdjustWrapperImpl : AdjustWrapper {

    override fun onCreate(
        application: Application,
        appToken: String,
        mainProcessName: String,
        isSandbox: Boolean,
        activityCrashReporter: (Throwable) -> Unit
    ) {
        // A blank token skips all setup, including registration of the lifecycle callbacks.
        if (appToken.isBlank()) return
        val environment =
            if (isSandbox) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(application, appToken, environment)
        config.setProcessName(mainProcessName)
        if (isSandbox) {
            config.setLogLevel(LogLevel.DEBUG)
        }
        Adjust.onCreate(config)
        application.registerActivityLifecycleCallbacks(getLifecycleCallbacks(activityCrashReporter))
    }

    override fun reportAdmobAdsPaidEvent(
        revenueMicros: Long,
        currencyCode: String,
    ) {
        // Report the usual ad revenue callback event
        val adjustAdRevenue = AdjustAdRevenue("admob_sdk")
        // Micros to units: 1_990_000 becomes 1.99 in the given currency.
        adjustAdRevenue.setRevenue(revenueMicros.toDouble() / 1_000_000, currencyCode);

        Adjust.trackAdRevenue(adjustAdRevenue);
    }

    override fun reportInAppPurchased(
        sku: String,
        revenueMicros: Long,
        currencyCode: String,
    ) {
        // An unknown SKU yields a blank token, so the purchase is logged as a warning and not
        // tracked.
        val token = mapSkuToAdjustEvent(sku)
        if (token.isBlank()) {
            Timber.w("SKU $sku not supported, ignoring event")
            return
        }
        val adjustEvent = AdjustEvent(token)
        adjustEvent.setRevenue(revenueMicros.toDouble() / 1_000_000.0, currencyCode)

        Adjust.trackEvent(adjustEvent)
    }

    /**
     * Returns the event token for a SKU, or an empty string when none is configured; a null SKU
     * also gets an empty string.
     */
    fun mapSkuToAdjustEvent(sku: String?): String {
        Timber.d("Converting SKU $sku to event token")
        return when (sku) {
            "pro_upgrade" -> "YOUR_ADJUST_EVENT_TOKEN"
            else -> ""
        }
    }

    /**
     * Only resume and pause do any work. Each call builds a new object, so each onCreate registers
     * its own callbacks.
     */
    fun getLifecycleCallbacks(
        activityCrashReporter: (Throwable) -> Unit
    ) = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // An exception from the SDK goes to the supplied reporter instead of escaping the
            // lifecycle callback.
            runCatching {
                Adjust.onResume()
            }.onFailure(activityCrashReporter)
        }

        override fun onActivityPaused(activity: Activity) {
            runCatching {
                Adjust.onPause()
            }.onFailure(activityCrashReporter)

        }

        // Unused
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
