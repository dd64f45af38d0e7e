package com.garlano.bravovia

import org.robolectric.RuntimeEnvironment
import com.tordato.utils.tracking.TrackingHelper
import io.bravovia.Bravovia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BravoviaManagerTest {
    @Test
    fun startsWithTheKeyTakesConsentAndStopsWhenTrackingIsOff() {
        BravoviaManager.initialize(RuntimeEnvironment.getApplication(), "key")
        assertEquals("key", Bravovia.assetKey)
        assertTrue(Bravovia.isRunning)
        assertFalse(Bravovia.isBackgroundLocationEnabled)
        BravoviaManager.setConsent(true)
        assertEquals(true, Bravovia.Consent.granted)

        TrackingHelper.trackingDisabled = true
        BravoviaManager.setConsent(false)
        TrackingHelper.trackingDisabled = false
        assertFalse(Bravovia.isRunning)
        assertEquals(true, Bravovia.Consent.granted)
    }
}
