/*
 * Forwards analytics events and user properties to the HiAnalytics instance, turning on SDK
 * logging and collection when it is created and tagging the user with DEVICE_PLATFORM huawei on
 * construction.
 */
package com.garlano.coreprovider.analytics

import android.content.Context
import android.os.Bundle

import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.huawei.hms.analytics.HiAnalyticsTools

class HuaweiAnalyticsService(
    applicationContext: Context
) : AnalyticsService {

    private val hiAnalytics: HiAnalyticsInstance = HiAnalytics.getInstance(applicationContext).also {
        HiAnalyticsTools.enableLog()
        it.setAnalyticsEnabled(true)
    }

    /**
     * Must stay below the hiAnalytics property, which Kotlin initializes first in declaration
     * order.
     */
    init {
        setUserProperty("DEVICE_PLATFORM", "huawei")
    }

    override fun logEvent(eventName: String, params: Bundle?) {
        hiAnalytics.onEvent(eventName, params ?: Bundle())
    }

    override fun setUserProperty(userProperty: String, value: String?) {
        hiAnalytics.setUserProfile(userProperty, value ?: "")
    }
}
