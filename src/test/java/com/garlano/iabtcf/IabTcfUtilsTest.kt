package com.garlano.iabtcf

import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.garlano.iabtcf.model.AdsMode
import com.garlano.iabtcf.utils.IabTcfUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IabTcfUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun modeFor(consents: String?, interests: String?): AdsMode {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("IABTCF_PurposeConsents", consents)
            .putString("IABTCF_PurposeLegitimateInterests", interests)
            .commit()
        return IabTcfUtils.getAdConsentStatus(context)
    }

    @Test
    fun adsModeFollowsThePurposesGiven() {
        assertEquals(AdsMode.PERSONALIZED, modeFor("1111111111", "0000000000"))
        // purpose 1 without 3 and 4: ads, but not personalised
        assertEquals(AdsMode.NON_PERSONALIZED, modeFor("1000000000", "0100001011"))
        // no purpose 1, the rest by legitimate interest only
        assertEquals(AdsMode.LIMITED_ADS, modeFor("0000000000", "0100001011"))
        assertEquals(AdsMode.NONE, modeFor("1111111111", null))
        assertEquals(AdsMode.NONE, modeFor("0000000000", "0100001001"))
    }
}
