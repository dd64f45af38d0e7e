package com.garlano.ituner.analytics2

import android.os.Bundle
import com.garlano.coreprovider.analytics.AnalyticsTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceAnalyticsTrackerTest {
    private val properties = mutableMapOf<String, String?>()
    private val events = mutableListOf<String>()
    private val tracker = object : AnalyticsTracker {
        override fun logEvent(eventName: String, params: Bundle?) { events += eventName }
        override fun setUserProperty(name: String, value: String?) { properties[name] = value }
        override fun setConsent(a: Boolean, b: Boolean, c: Boolean, d: Boolean) = Unit
    }
    private val analytics: Analytics = ServiceAnalyticsTracker(listOf(tracker))

    @Test
    fun alarmTimeIsSentAsItsTenMinuteSlot() {
        analytics.changedAlarmTime(true, 9 * 60 + 35)
        analytics.changedAlarmTime(false, 1440)
        assertEquals(mapOf("ALARM_TIME_ENABLED" to "09:30-09:39"), properties)
    }

    @Test
    fun sessionRatesAreBucketedByQuarters() {
        analytics.sendSessionRates(1.3f, 7, 2.8f, 0f)
        assertEquals("1.25 to 1.49", properties["plays_sessions_rate"])
        assertEquals("7", properties["interstitials_count"])
        assertEquals("2.75 to 2.99", properties["interstitials_rate"])
        assertEquals("0.00 to 0.24", properties["interstitial_rate_last_5"])
    }
}
