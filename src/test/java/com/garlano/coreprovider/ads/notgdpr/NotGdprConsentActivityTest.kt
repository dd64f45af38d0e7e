package com.garlano.coreprovider.ads.notgdpr

import com.garlano.coreprovider.consent.GoogleConsentManager
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.preferences.ConsentPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotGdprConsentActivityTest {
    @Test
    fun eachButtonStoresTheChoiceAndCloses() {
        val app = RuntimeEnvironment.getApplication()
        val updates = mutableListOf<Boolean>()
        GoogleConsentManager(app).addListener(object : ConsentListener {
            override fun onConsentUpdated(consentGranted: Boolean) { updates += consentGranted }
        })

        val refuse = Robolectric.buildActivity(NotGdprConsentActivity::class.java).setup().get()
        // each button says its choice, the title and body what is asked
        with(refuse.binding) {
            assertEquals(listOf("Refuse", "Allow"), listOf(primaryButton.text.toString(), secondaryButton.text.toString()))
            assertEquals("Personalised ads", titleText.text.toString())
            assertTrue("interests" in bodyText.text && "learn more" in bodyText.text)
        }
        refuse.binding.primaryButton.performClick()
        assertEquals(false, ConsentPreferences(app).isPersonalizedAdsAllowed())
        assertTrue(refuse.isFinishing)

        val accept = Robolectric.buildActivity(NotGdprConsentActivity::class.java).setup().get()
        accept.binding.secondaryButton.performClick()
        assertEquals(true, ConsentPreferences(app).isPersonalizedAdsAllowed())
        assertEquals(listOf(false, true), updates)
    }
}
