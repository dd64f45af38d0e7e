package com.garlano.coreprovider.consent

import android.app.Activity
import android.os.Looper
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.networks.unityads.UnityAdsHelper
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentSettings
import com.garlano.iabtcf.model.AdsMode
import com.google.android.ump.UserMessagingPlatform
import com.unity3d.ads.metadata.MetaData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ConsentFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    private val results = mutableListOf<Pair<Boolean, ConsentSettings>>()

    @Before
    fun setUp() {
        UserMessagingPlatform.resetStandIn()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = UserMessagingPlatform.resetStandIn()

    /** A TCF v2 core string with the given purpose consents and legitimate interests. */
    private fun tcString(consents: Set<Int>, interests: Set<Int>): String {
        val bits = StringBuilder()
        fun put(value: Long, width: Int) = bits.append(value.toString(2).padStart(width, '0'))
        put(2, 6); put(16_000_000_000L, 36); put(16_000_000_000L, 36); put(300, 12); put(1, 12); put(1, 6)
        put(4L * 64 + 13, 12); put(100, 12); put(2, 6); put(1, 1); put(0, 1); put(0, 12)
        (1..24).forEach { put(if (it in consents) 1 else 0, 1) }
        (1..24).forEach { put(if (it in interests) 1 else 0, 1) }
        put(0, 1); put(4L * 64 + 13, 12); put(0, 16); put(0, 1); put(0, 16); put(0, 1); put(0, 12)
        while (bits.length % 8 != 0) bits.append('0')
        val bytes = bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray()
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the flow through the form; returns whether awaitConsent resumed. */
    private fun answer(consents: Set<Int>, interests: Set<Int>): Pair<GoogleConsentManager, Boolean> {
        UserMessagingPlatform.inEea = true
        UserMessagingPlatform.answerWith(tcString(consents, interests), "2~3234~dv.")
        val manager = GoogleConsentManager(app)
        manager.addListener(object : ConsentListener {
            override fun onConsentResult(consentGranted: Boolean, consentSettings: ConsentSettings) {
                results += consentGranted to consentSettings
            }
        })
        var resumed = false
        GlobalScope.launch(Dispatchers.Unconfined) { awaitConsent(manager); resumed = true }
        manager.initConsentForm(activity)
        idle()
        assertTrue(manager.needsUserConsent())
        assertFalse(resumed)
        manager.showConsentForm(activity, true)
        idle()
        return manager to resumed
    }

    @Test
    fun consentGatheredTurnsOnPersonalizedAds() {
        val (manager, resumed) = answer(setOf(1, 2, 3, 4, 7, 9, 10), emptySet())
        assertTrue(resumed)
        assertEquals(AdsMode.PERSONALIZED, results.single().second.adsMode)
        assertTrue(manager.userConsentedToTcfPersonalizedAds())
        assertTrue(manager.isNotRequired)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertFalse(prefs.contains("gad_has_consent_for_cookies"))
        assertTrue(prefs.getLong("CMP_CONSENT_LAST_ANSWER_TIMESTAMP", 0) > 0)
        // the additional consent reaches the network helpers
        UnityAdsHelper.applyAdditionalConsent(app, results.single().second.additionalConsent)
        assertEquals(true, MetaData.getCommitted("gdpr.consent"))
    }

    @Test
    fun consentDeniedLeavesLimitedAdsWithoutCookies() {
        val (manager, resumed) = answer(emptySet(), setOf(2, 7, 9, 10))
        assertTrue(resumed)
        assertEquals(AdsMode.LIMITED_ADS, results.single().second.adsMode)
        assertFalse(results.single().second.isPersonalized)
        assertFalse(manager.userConsentedToTcfPersonalizedAds())
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("gad_has_consent_for_cookies", -1))
    }

    @Test
    fun outsideTheRegionTheFlowEndsWithoutAForm() {
        val manager = GoogleConsentManager(app)
        var resumed = false
        GlobalScope.launch(Dispatchers.Unconfined) { awaitConsent(manager); resumed = true }
        manager.initConsentForm(activity)
        idle()
        assertTrue(resumed)
        assertFalse(manager.isUserInsideConsentRegion)
        assertTrue(results.isEmpty())
    }
}
