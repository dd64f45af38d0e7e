package com.garlano.ituner.ad

import androidx.preference.PreferenceManager
import com.garlano.ituner.ad.stats.AdRatioStats
import com.garlano.ituner.analytics2.ServiceAnalyticsTracker
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdRatioStatsTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun aFreshStartStillHasFiveEmptySessions() {
        AdRatioStats.initialize(prefs, ServiceAnalyticsTracker(emptyList()))
        AdRatioStats.onInterstitialShown(prefs)
        AdRatioStats.rotateSession(prefs)
        AdRatioStats.onInterstitialShown(prefs)
        AdRatioStats.rotateSession(prefs)

        // a new install: nothing stored yet
        val fresh = RuntimeEnvironment.getApplication().getSharedPreferences("fresh", 0)
        AdRatioStats.initialize(fresh, ServiceAnalyticsTracker(emptyList()))

        assertArrayEquals(IntArray(5), AdRatioStats.getLastFiveSessions())
    }
}
