/*
 * Implements AdsConsent on the older Google Consent SDK. Building an instance stores it in the
 * companion's instance and immediately requests a consent info update for the AdMob publisher id.
 * The user's answer arrives through legacyConsentChanged, which writes it both into the SDK status
 * and into ConsentPreferences and then notifies listeners on the main looper. The listeners and
 * legacyPersonalizedAdsDisabled read the stored preference, while needsUserConsent and
 * hasUserRepliedToConsentOrNotRequired read the SDK status. Both stores have to stay in step.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.garlano.coreprovider.ads.legacy.LegacyConsentActivity
import com.garlano.coreprovider.preferences.ConsentPreferences
import com.garlano.coreprovider.test.TestDevices
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import timber.log.Timber

class LegacyAdsConsent(
    application: Application,
    private val adMobPublisherId: String
) : AdsConsent(application) {

    private val information: ConsentInformation
    private val adPreferences: ConsentPreferences by lazy { ConsentPreferences(application) }

    init {
        // Each construction replaces the shared instance, so the most recently built object is the
        // one reachable from the companion.
        instance = this

        information = ConsentInformation.getInstance(application)
        // The update starts from the constructor, so preloadConsentInfo sees the state this call
        // sets.
        requestInfoUpdate()
    }

    fun legacyConsentChanged(personalizedAds: Boolean) {
        // User answered it, update the cached status
        information.consentStatus = if (personalizedAds) {
            ConsentStatus.PERSONALIZED
        } else {
            ConsentStatus.NON_PERSONALIZED
        }

        // Also update our stored preferences
        adPreferences.setPersonalizedAdsAllowed(personalizedAds)

        // Notify the listeners
        Handler(Looper.getMainLooper()).post {
            // Posting to the main looper means listeners always run on the main thread, whatever
            // thread reported the answer. It also means they run after this method returns.
            notifyObtainedConsent(false)
        }
    }

    override fun legacyPersonalizedAdsDisabled(): Boolean? {
        // Outside the region, personalized ads are never reported as disabled. Inside, the result
        // is the inverse of the stored preference.
        return if (!isUserInsideConsentRegion) {
            false
        } else {
            !adPreferences.isPersonalizedAdsAllowed()
        }
    }

    override fun needsUserConsent(): Boolean {
        // Only UNKNOWN needs consent. A stored PERSONALIZED or NON_PERSONALIZED answer counts as
        // done.
        return information.consentStatus === ConsentStatus.UNKNOWN
    }

    /**
     * Always false: this implementation never asks for Ad Manager consent.
     */
    override fun needsConsentForAdManager(): Boolean = false

    override val isUserInsideConsentRegion: Boolean get() {
        return try {
            // Returns true if either: user located in EEA, or could not determine
            information.isRequestLocationInEeaOrUnknown
        } catch (throwable: Throwable) {
            // Treat as inside the region if it can't be determined
            true
        }
    }

    override fun hasUserRepliedToConsentOrNotRequired(): Boolean {
        // No answer is needed if the user is outside the legacy consent region
        if (!isUserInsideConsentRegion) {
            return true
        }

        // Otherwise the user must have chosen one of the options
        return when (information.consentStatus) {
            ConsentStatus.PERSONALIZED -> true
            ConsentStatus.NON_PERSONALIZED -> true
            else -> false
        }
    }

    override fun preloadConsentInfo(activity: Activity) {
        val previousPreloadState = preloadState
        val isAlreadyPreloading =
            previousPreloadState == PreloadState.PRELOADING || previousPreloadState == PreloadState.FINISHED
        // The same guard as the UMP variant, so construction plus an explicit preload do not issue
        // two requests while the first is running or finished.
        if (isAlreadyPreloading) {
            Timber.d("(legacy) Preload consent was already called before")
            return
        }

        requestInfoUpdate()
    }

    private fun requestInfoUpdate() {
        setPreloadingState()
        information.requestConsentInfoUpdate(
            arrayOf(adMobPublisherId),
            object : ConsentInfoUpdateListener {
                // The received consentStatus is not used. Both outcomes pass false as the second
                // argument to notifyPreloadFinished.
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    Timber.d("Updated ConsentInfo")
                    notifyPreloadFinished(true, false)
                }

                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    Timber.e("Failed to update ConsentInfo: $errorDescription")
                    notifyPreloadFinished(false, false)
                }
            }
        )
    }

    override fun loadAndShowConsentPopup(activity: Activity, showPopup: Boolean) {
        // When showPopup is false, nothing opens and no listener is told.
        if (!showPopup) {
            return
        }

        // Open the app's own consent screen
        val intent = LegacyConsentActivity.intent(activity)
        activity.startActivity(intent)
        // Reaching this line means showPopup was true, yet listeners are always told false.
        notifyConsentPopupDisplayed(false)
    }

    override fun notifyObtainedConsent(popupShown: Boolean) {
        // Listeners get the stored preference rather than the SDK status.
        val hasConsentedLegacyPersonalizedAds = adPreferences.isPersonalizedAdsAllowed()
        for (listener in consentListeners) {
            listener.onLegacyConsentChanged(hasConsentedLegacyPersonalizedAds)
        }
    }

    private fun testConsentGeography(
        context: Context,
        inEea: Boolean
    ) {
        // Test devices and the forced geography are set on the shared ConsentInformation, so they
        // affect later update requests.
        val consentInformation = information

        // Register the AdMob test devices
        val testDevices = TestDevices.getTestDevices(application)
        for (device in testDevices) {
            consentInformation.addTestDevice(device)
        }

        // Force the debug geography (EEA or not EEA)
        consentInformation.debugGeography = if (inEea) {
            DebugGeography.DEBUG_GEOGRAPHY_EEA
        } else {
            DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
        }
    }

    companion object {
        /**
         * Reading this before any LegacyAdsConsent has been constructed throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var instance: LegacyAdsConsent
        fun resetData(application: Application) {
            // Clears the Consent SDK's stored state without needing an instance.
            ConsentInformation.getInstance(application).reset()
        }
    }
}
