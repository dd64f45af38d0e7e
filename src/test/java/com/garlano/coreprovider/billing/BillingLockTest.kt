package com.garlano.coreprovider.billing

import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingLockTest {
    @Test
    fun withoutAStoreTheProUnlockStaysLocked() {
        val unlocks = mutableListOf<Boolean>()
        val billing = BillingManager.create(RuntimeEnvironment.getApplication(), listOf("pro_unlock"), "a-public-key")
        billing.connect(object : BillingManager.UnlockCallback {
            override fun onUnlockChanged(unlocked: Boolean) {
                unlocks += unlocked
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(billing.isReady)
        assertFalse(unlocks.contains(true))
    }
}
