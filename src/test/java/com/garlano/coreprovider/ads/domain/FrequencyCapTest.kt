package com.garlano.coreprovider.ads.domain

import com.garlano.coreprovider.preferences.AdPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FrequencyCapTest {
    @Test
    fun remoteCapsCountImpressionsUntilTheyAreSpentOrExpire() {
        val caps = RemoteFrequencyCap.parseCaps(
            """[{"adUnit":"ALL","maxImpressions":2,"capPeriodValue":1,"capPeriod":"hours"},
                {"adUnit":"","maxImpressions":1,"capPeriodValue":1,"capPeriod":"DAYS"},
                {"adUnit":"unit-a","maxImpressions":3,"capPeriodValue":0,"capPeriod":"MINUTES"}]"""
        )
        assertEquals(2, caps.size)
        val all = caps.first(RemoteFrequencyCap::capAllAdUnits)
        assertNull(all.adUnit)
        assertFalse(caps.last().isActive)

        val start = 1_000_000L
        val counter = FrequencyCapPrefsCounter.fromRemoteCap(all, start)!!
        val prefs = AdPreferences(RuntimeEnvironment.getApplication())
        prefs.saveFrequencyCounter("interstitial", "all", counter.withIncrementedImpressions().withIncrementedImpressions())
        val stored = prefs.getFrequencyCounter("interstitial", "all")!!
        assertTrue(stored.isExhausted())
        assertFalse(stored.isExpired(start + TimeUnit.MINUTES.toMillis(59)))
        assertTrue(stored.isExpired(start + TimeUnit.HOURS.toMillis(1)))
        assertNull(FrequencyCapPrefsCounter.fromRemoteCap(caps.last(), start))
    }
}
