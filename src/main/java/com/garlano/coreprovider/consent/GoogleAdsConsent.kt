/*
 * Connects the Google User Messaging Platform consent flow to the shared AdsConsent base.
 * preloadConsentInfo asks UMP for fresh consent info, and loadAndShowConsentPopup loads and shows
 * the consent form. When the form is dismissed with status OBTAINED, notifyObtainedConsent decodes
 * the TCF consent string, records a timestamp and a cookie flag in the default SharedPreferences,
 * and informs every registered listener. All status queries read consentStatus from one lazily
 * fetched ConsentInformation, so their answers follow the last completed update request.
 * Preloading should therefore come before the popup.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.listeners.AdsCmpListener
import com.garlano.coreprovider.consent.tcfextensions.adsMode
import com.garlano.coreprovider.consent.tcfextensions.allowCookies
import com.garlano.coreprovider.consent.tcfextensions.hasFullConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class GoogleAdsConsent(
    application: Application
) : AdsConsent(application) {

    /**
     * Fetched on first use rather than at construction, and then shared by every status query and
     * both listeners.
     */
    private val information: ConsentInformation by lazy { UserMessagingPlatform.getConsentInformation(application) }

    /**
     * Reads the CMP result written by the UMP SDK, stores the answer
     * timestamp and the AdMob cookie flag, and notifies the listeners.
     */
    override fun notifyObtainedConsent(popupShown: Boolean) {
        // Only NOT_REQUIRED counts as outside. In that case nothing is decoded, disableCookies
        // stays false, and the cookie flag is removed.
        val isConsentForm = isUserInsideConsentRegion()
        debugCmpConsentString()

        var disableCookies: Boolean = false
        val consent_result = if (!isConsentForm) CmpConsentResult.OutsideGdpr else {
            val iabString = cmpConsentString
            // A missing additional-consent value falls back to Default(true), so the result always
            // carries one.
            val additionalConsent = cmpAdditionalConsent
                ?: TcfGoogleAdditionalConsent.Default(true)
            val iabTcfData = TCString.decode(iabString, DecoderOption.LAZY)

            val result = CmpConsentResult.InsideGdpr(
                iabTcfData.hasFullConsent(),
                iabTcfData.adsMode,
                iabString,
                additionalConsent
            )

            // Cookies are limited exactly when the decoded TCF data does not allow them.
            disableCookies = !iabTcfData.allowCookies()

            result
        }

        val currentTimestampInMillis = System.currentTimeMillis()
        val prefs = PreferenceManager.getDefaultSharedPreferences(application)
        // Both values go into one editor, so the timestamp and the cookie flag are written
        // together before any listener runs.
        prefs.edit {
            putLong("CMP_CONSENT_LAST_ANSWER_TIMESTAMP", currentTimestampInMillis)
            changeAdMobLimitedAds(
                limitAds = disableCookies
            )
        }

        // Each listener receives the same result object, with popupShown passed through unchanged
        // from the caller.
        for (listener: AdsCmpListener in consentListeners) {
            listener.onCmpConsentChanged(
                popupShown,
                consent_result
            )
        }
    }

    /**
     * When limitAds is true, the key is written as 0. When it is false, the key is removed, so an
     * allowed state leaves no entry at all rather than a 1.
     */
    private fun SharedPreferences.Editor.changeAdMobLimitedAds(
        limitAds: Boolean
    ) {
        if (limitAds) {
            putInt("gad_has_consent_for_cookies", 0)
        } else {
            remove("gad_has_consent_for_cookies")
        }
    }

    // Private utils:
    private fun consentStatusString(
        information: ConsentInformation
    ): String {
        // Produces a log label only. Statuses outside the four known ones keep their raw number in
        // the label.
        return when (information.consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
            ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
            ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
            else -> "UKNOWN_${information.consentStatus}"
        }
    }

    /**
     * UNKNOWN and REQUIRED need consent. NOT_REQUIRED and OBTAINED (through else) do not, so a
     * fresh install counts as needing consent until an update says otherwise.
     */
    override fun needsUserConsent(): Boolean {
        val consentNeeded = when (information.consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> true // Always require submit some action
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
            ConsentInformation.ConsentStatus.REQUIRED -> true
            else -> false
        }

        return consentNeeded
    }

    /**
     * Ad Manager follows exactly the same rule as needsUserConsent here.
     */
    override fun needsConsentForAdManager(): Boolean {
        return needsUserConsent()
    }

    private fun resetConsent() {
        // Clears the consent state that UMP has stored for this app.
        information.reset()
    }

    /**
     * An unresolved UNKNOWN status is treated as inside, so every status except NOT_REQUIRED takes
     * the GDPR path.
     */
    override fun isUserInsideConsentRegion(): Boolean {
        val consentStatus = information.consentStatus
        return when (consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> true
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
            else -> true
        }
    }

    /**
     * True only for NOT_REQUIRED or OBTAINED. For example, REQUIRED after a failed form still
     * returns false.
     */
    override fun hasUserRepliedToConsentOrNotRequired(): Boolean {
        val consentStatus = information.consentStatus
        return when (consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> false
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> true
            ConsentInformation.ConsentStatus.REQUIRED -> false
            ConsentInformation.ConsentStatus.OBTAINED -> true
            else -> false
        }
    }

    override fun legacyPersonalizedAdsDisabled(): Boolean? {
        // Always null, because this implementation keeps no legacy personalized-ads setting.
        return null
    }

    override fun preloadConsentInfo(activity: Activity) {
        // Returns early while a request is running or after one has finished, so repeated calls do
        // not issue duplicate update requests.
        val previousPreloadState = preloadState
        val isAlreadyPreloading =
            previousPreloadState == PreloadState.PRELOADING || previousPreloadState == PreloadState.FINISHED
        if (isAlreadyPreloading) {
            Timber.d("Preload consent was already called before")
            return
        }

        // Started just before the request and stopped only when the success listener finds the
        // status REQUIRED.
        val trace = Trace.create("CONSENT_INIT_FORM_GOOGLE")
        // testConsentGeography returns null, so no debug settings are applied to the request.
        val debugSettings = testConsentGeography(eea = true)
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .setConsentDebugSettings(debugSettings)
            .build()

        val updateSuccessListener = ConsentInformation.OnConsentInfoUpdateSuccessListener {
            Timber.d("Updated ConsentInfo (${consentStatusString(information)}, isFormAvailable=${information.isConsentFormAvailable})")

            // This flag is passed to notifyPreloadFinished, so listeners learn whether a form must
            // be shown.
            val formRequired = information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
            // runCatching keeps a failing trace stop from skipping notifyPreloadFinished.
            runCatching {
                if (formRequired) trace.stop() // Form is ready (requires user consent)
            }
            notifyPreloadFinished(true, formRequired)
        }

        val updateFailedListener = ConsentInformation.OnConsentInfoUpdateFailureListener { e ->
            Timber.e("Failed to update ConsentInfo: code=${e.errorCode}  message=${e.message}")
            // Listeners hear about the failure before any retry is scheduled.
            notifyPreloadFinished(false, false)
            if (e.errorCode == 2 || e.errorCode == 4) {
                // Retry on internet or timeout errors:
                GlobalScope.launch {
                    // The retry re-enters preloadConsentInfo on the main thread, where it meets
                    // the same preload-state guard as the first call.
                    withContext(Dispatchers.Main) {
                        preloadConsentInfo(activity)
                    }
                }
            }
        }

        Timber.d("Calling consent info update...")

        // The state is set before the request, so a second call made while this one is running
        // returns at the guard.
        setPreloadingState()
        trace.start()

        information.requestConsentInfoUpdate(
            activity,
            params,
            updateSuccessListener,
            updateFailedListener,
        )
    }

    override fun loadAndShowConsentPopup(activity: Activity, showPopup: Boolean) {
        // Skip only if the form is not available and consent is NOT_REQUIRED
        if (!information.isConsentFormAvailable && information.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            Timber.d("Can't show consent form (either not available, or NOT_REQUIRED)")
            return
        }

        // Stopped inside the load success listener; a failed load leaves it unstopped.
        val trace = FirebasePerformance.startTrace("CONSENT_SHOW_FORM_GOOGLE")
        Timber.d("Loading consent form...")
        UserMessagingPlatform.loadConsentForm(
            activity,
            buildLoadFormSuccessListener(activity, showPopup, trace),
        ) { e ->
            Timber.e("Form load failed (${e.errorCode}) => \"${e.message}\"")
        }
    }

    // Private building blocks
    private fun buildLoadFormSuccessListener(
        activity: Activity,
        showPopup: Boolean,
        trace: Trace
    ): UserMessagingPlatform.OnConsentFormLoadSuccessListener {
        return UserMessagingPlatform.OnConsentFormLoadSuccessListener { consentForm ->
            Timber.d("ConsentForm is ready")

            runCatching {
                trace.stop()
            }
            // The dismiss callback re-reads the status, and listeners are notified only if consent
            // ended up OBTAINED. Any other dismissal, with or without an error, is just logged.
            consentForm.show(activity) { dismissError ->
                Timber.d("Form dismissed (status=${consentStatusString(information)}). Has error? $dismissError")
                if (dismissError != null) {
                    Timber.d("Dismiss error ${dismissError.errorCode}: \"${dismissError.message}\"")
                }
                if (information.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                    notifyObtainedConsent(showPopup)
                }
            }
            // Runs right after show is called, before the user has dismissed the form.
            notifyConsentPopupDisplayed(showPopup)
        }
    }

    // Debugging:
    private fun testConsentGeography(
        eea: Boolean
    ): ConsentDebugSettings? {
        // Always null, so requests use the real geography.
        return null
    }
    companion object {
        /**
         * Works without an instance by asking UMP directly for the application's
         * ConsentInformation.
         */
        fun resetData(application: Application) {
            UserMessagingPlatform
                .getConsentInformation(application)
                .reset()
        }
    }
}
