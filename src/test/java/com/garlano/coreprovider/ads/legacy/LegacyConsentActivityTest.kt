package com.garlano.coreprovider.ads.legacy

import android.os.Looper
import android.widget.Button
import com.garlano.coreprovider.analytics.AnalyticsTracker2
import com.garlano.coreprovider.consent.LegacyAdsConsent
import com.garlano.coreprovider.preferences.ConsentPreferences
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LegacyConsentActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun screenShowsTheRemoteConfigDefaultsAndStoresTheAnswer() {
        FirebaseApp.initializeApp(app)
        // analytics starts on the Firebase options from the resources
        AnalyticsTracker2(app).setConsent(true, true, false, false)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf("consert_ads" to "v1|1|We use -app_name- data|second|third|Privacy|No thanks|Accept")
        )
        LegacyAdsConsent(app, "pub-0000000000000000")

        val activity = Robolectric.buildActivity(LegacyConsentActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val container = activity.findViewById<android.view.ViewGroup>(com.garlano.coreprovider.ads.R.id.cr_consent_buttons_container)
        assertEquals("We use Country Radios data",
            activity.findViewById<android.widget.TextView>(com.garlano.coreprovider.ads.R.id.tv_message_first).text.toString())
        // "1" puts the accept button first
        assertEquals("Accept", (container.getChildAt(0) as Button).text.toString())

        (container.getChildAt(1) as Button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ConsentPreferences(app).isPersonalizedAdsAllowed())
        assertTrue(activity.isFinishing)
    }
}
