/*
 * Runs Google's User Messaging Platform consent flow for ads. initConsentForm requests a
 * consent-info update and reports the outcome through notifyPreloadFinished; after errors 2 or 4
 * it retries. showConsentForm then loads and shows the form. When the form closes with status
 * OBTAINED, the TCF result is written to default shared preferences and sent to each registered
 * listener. The preload state from AdsConsent blocks repeated update requests, and the status
 * getters turn the UMP consent status into the base class's boolean queries.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.model.ConsentSettings
import com.garlano.coreprovider.consent.tcfextensions.googleac.NoAdditionalConsent
import com.garlano.coreprovider.test.TestDevices
import com.garlano.iabtcf.model.AdsMode
import com.garlano.iabtcf.utils.IabTcfUtils
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

internal class GoogleConsentManager(application: Application) : AdsConsent(application) {
    /**
     * Created on first access, so the UMP consent information is fetched only when a getter or
     * request first needs it.
     */
    private val information by lazy {
        UserMessagingPlatform.getConsentInformation(application)
    }

    /**
     * Curried factory that binds the activity, the caller's consent flag and the running trace,
     * and returns the success listener passed to loadConsentForm.
     */
    private val onConsentFormLoadSuccessCallback = fun(activity: Activity, currentlyConsented: Boolean, trace: Trace) =
        fun(form: ConsentForm) {
            Timber.d("ConsentForm is ready")
            // An exception from stopping the trace is caught, so it cannot prevent the form from
            // being shown.
            runCatching {
                trace.stop()
            }
            form.show(activity) { error: FormError? ->
                onConsentFormDismissed(currentlyConsented, error)
            }
            // Listeners hear that the popup is displayed right after show is called, before the
            // user has answered.
            notifyConsentPopupDisplayed(currentlyConsented)
        }

    /**
     * Only logs, so a failed form load sends no notification and triggers no retry.
     */
    private val onConsentFormLoadFailureCallback = fun(error: FormError) {
        Timber.e("Form load failed (${error.errorCode}) => \"${error.message}\"")
    }

    /**
     * Runs when the form closes. An error is logged but does not block saving; saving depends only
     * on the status now being OBTAINED.
     */
    private fun onConsentFormDismissed(currentlyConsented: Boolean, error: FormError?) {
        Timber.d("Form dismissed (status=${information.statusName()}). Has error? $error")

        error?.run {
            Timber.d("Dismiss error $errorCode: \"$message\"")
        }
        // Any other status leaves preferences and listeners untouched.
        if (information.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            saveAndNotifyConsent(currentlyConsented)
        }
    }

    /**
     * Returns a lambda that the success listener wraps. It captures both traces so that only the
     * one matching the resulting status is stopped.
     */
    private val onConsentInfoUpdateSuccessCallback = fun(initTrace: Trace, initTraceNotGdpr: Trace) = {
        Timber.d("Updated ConsentInfo (${information.statusName()}, isFormAvailable=${information.isConsentFormAvailable})")
        val isGdpr = information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
        runCatching {
            // Only REQUIRED counts as GDPR. For example, NOT_REQUIRED or OBTAINED stops the
            // non-GDPR trace and reports isGdpr as false.
            if (isGdpr) initTrace.stop() else initTraceNotGdpr.stop()
        }
        notifyPreloadFinished(true, isGdpr)
    }

    /**
     * Reports a failed preload. For error codes 2 and 4 it also schedules another initConsentForm
     * call on the main thread after five seconds.
     */
    private val onConsentInfoUpdateFailedCallback = fun(activity: Activity, error: FormError) {
        Timber.e("Failed to update ConsentInfo: code=${error.errorCode}  message=${error.message}")
        notifyPreloadFinished(false, false)
        // retry after a delay for these error codes
        if (error.errorCode == 2 || error.errorCode == 4) {
            GlobalScope.launch(Dispatchers.Main) {
                delay(5000)
                // initConsentForm checks preloadState again, so the retry sends a request only if
                // the state is then neither PRELOADING nor FINISHED.
                initConsentForm(activity)
            }
        }
    }

    /**
     * Starts at most one consent-info request: the state check blocks calls while a request is
     * running or after one has finished.
     */
    override fun initConsentForm(activity: Activity) {
        if (preloadState == PreloadState.PRELOADING || preloadState == PreloadState.FINISHED) {
            Timber.d("Preload consent was already called before")
        } else {
            val isTagForUnderAgeOfConsent = false

            val initTrace = Trace.create("CONSENT_INIT_FORM_GOOGLE_GDPR")
            val initTraceNotGdpr = Trace.create("CONSENT_INIT_FORM_GOOGLE_NOT_GDPR")
            // Passing null to buildDebugSettings returns null, so no debug geography or test
            // devices are set on this request.
            val params = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(isTagForUnderAgeOfConsent)
                .setConsentDebugSettings(buildDebugSettings(null))
                .build()
            val success =
                ConsentInformation.OnConsentInfoUpdateSuccessListener(onConsentInfoUpdateSuccessCallback(initTrace, initTraceNotGdpr))
            val failure =
                ConsentInformation.OnConsentInfoUpdateFailureListener { onConsentInfoUpdateFailedCallback(activity, it) }

            Timber.d("Calling consent info update...")
            initTrace.start()
            initTraceNotGdpr.start()
            information.requestConsentInfoUpdate(activity, params, success, failure)
            // The state is set after the request is issued. The success and failure callbacks
            // later report through notifyPreloadFinished.
            setPreloadingState()
        }
    }

    /**
     * Writes the answer time and the cookie flag, then gives each listener the personalisation
     * result and the full ConsentSettings, and finally marks the flow as done.
     */
    private fun saveAndNotifyConsent(currentlyConsented: Boolean) {
        // Only the NOT_REQUIRED status returns here; UNKNOWN, REQUIRED and OBTAINED all continue.
        if (!isConsentRequired) return // Early return if NOT_REQUIRED

        val tcString = cmpConsentString
        // A missing additional-consent string falls back to NoAdditionalConsent.
        val additionalConsentString = cmpAdditionalConsent ?: NoAdditionalConsent
        val consentMode: AdsMode = IabTcfUtils.getAdConsentStatus(application())
        val consentSettings = ConsentSettings(
            adsMode = consentMode,
            tcString = tcString,
            additionalConsent = additionalConsentString
        )
        // Only LIMITED_ADS counts as cookie consent. Any other mode removes the cookie flag.
        val isCookieConsent = consentMode == AdsMode.LIMITED_ADS
        val timestamp = System.currentTimeMillis()

        // Update default shared preferences with results
        val prefs = PreferenceManager.getDefaultSharedPreferences(application())
        // apply writes asynchronously, so the listeners notified below may run before the values
        // reach disk.
        with(prefs.edit()) {
            putLong("CMP_CONSENT_LAST_ANSWER_TIMESTAMP", timestamp)
            applyCookieConsentFlag(this, isCookieConsent)
            apply()
        }

        // Notify listeners
        listeners().forEach {
            // Each listener gets onConsentGranted before onConsentResult.
            it.onConsentGranted(consentSettings.isPersonalized)
            it.onConsentResult(currentlyConsented, consentSettings)
        }
        notifyConsentFlowDone()
    }

    /**
     * Returns settings only when debugging is enabled and inEea is given. True selects the EEA
     * geography and false selects outside the EEA.
     */
    private fun buildDebugSettings(inEea: Boolean?): ConsentDebugSettings? =
        if (DebugUtils.isDebugEnabled(application()) && inEea != null) {
            val geography = if (inEea) {
                ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
            } else {
                ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
            }
            val hashedIds = TestDevices.getTestDevices(application())
            ConsentDebugSettings.Builder(application())
                .setDebugGeography(geography)
                .apply {
                    hashedIds.forEach {
                        addTestDeviceHashedId(it)
                    }
                }
                .build()
        } else {
            null
        }

    /**
     * Stores 0 under the key when the flag is true and removes the key otherwise. The caller
     * applies the editor.
     */
    private fun applyCookieConsentFlag(editor: SharedPreferences.Editor, consented: Boolean) {
        when {
            consented -> editor.putInt("gad_has_consent_for_cookies", 0)
            else -> editor.remove("gad_has_consent_for_cookies")
        }
    }

    /**
     * True for every status except NOT_REQUIRED, including unrecognised values.
     */
    override val isConsentRequired: Boolean get() = with(information.consentStatus) {
        when (this) {
            ConsentInformation.ConsentStatus.UNKNOWN -> true
            ConsentInformation.ConsentStatus.REQUIRED -> true
            ConsentInformation.ConsentStatus.OBTAINED -> true
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
            else -> true
        }
    }

    /**
     * True only while the status is UNKNOWN or REQUIRED.
     */
    override val isConsentMaybeRequired: Boolean get() = with(information.consentStatus) {
        when (this) {
            ConsentInformation.ConsentStatus.UNKNOWN -> true
            ConsentInformation.ConsentStatus.REQUIRED -> true
            ConsentInformation.ConsentStatus.OBTAINED -> false
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
            else -> false
        }
    }

    /**
     * True for OBTAINED or NOT_REQUIRED, so it is the exact opposite of isConsentMaybeRequired for
     * the four known statuses. For an unrecognised status both are false.
     */
    override val isNotRequired: Boolean get() = with(information.consentStatus) {
        when (this) {
            ConsentInformation.ConsentStatus.UNKNOWN -> false
            ConsentInformation.ConsentStatus.REQUIRED -> false
            ConsentInformation.ConsentStatus.OBTAINED -> true
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> true
            else -> false
        }
    }

    /**
     * False for UNKNOWN and for any unrecognised status value.
     */
    override val isConsentStatusKnown: Boolean get() = with(information.consentStatus) {
        when (this) {
            ConsentInformation.ConsentStatus.UNKNOWN -> false
            ConsentInformation.ConsentStatus.REQUIRED -> true
            ConsentInformation.ConsentStatus.OBTAINED -> true
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> true
            else -> false
        }
    }

    override fun showConsentForm(activity: Activity, consentValue: Boolean) {
        // The load is skipped only when no form is available and the status is NOT_REQUIRED. For
        // example, status UNKNOWN with no form still attempts a load.
        if (information.isConsentFormAvailable || information.consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            // This trace is stopped in the load-success callback once the form is ready.
            val trace = FirebasePerformance.startTrace("CONSENT_SHOW_FORM_GOOGLE")
            Timber.d("Loading consent form...")
            UserMessagingPlatform.loadConsentForm(
                activity,
                onConsentFormLoadSuccessCallback(activity, consentValue, trace),
                onConsentFormLoadFailureCallback
            )
        } else {
            Timber.d("Can't show consent form (either not available, or NOT_REQUIRED)")
        }
    }

    /**
     * Reuses isConsentRequired, so an UNKNOWN status counts as inside the region.
     */
    override val isUserInsideConsentRegion: Boolean get() = isConsentRequired

    /**
     * These overrides forward to the status getters and flow methods above.
     */
    override fun needsConsentForAdManager(): Boolean = needsUserConsent()

    override fun hasUserRepliedToConsentOrNotRequired(): Boolean = isNotRequired

    override fun needsUserConsent(): Boolean = isConsentMaybeRequired

    override fun legacyPersonalizedAdsDisabled(): Boolean? = null

    override fun preloadConsentInfo(activity: Activity) = initConsentForm(activity)

    override fun loadAndShowConsentPopup(activity: Activity, forceShow: Boolean) = showConsentForm(activity, forceShow)

    /**
     * hasPurchased becomes the currentlyConsented value that listeners receive in onConsentResult.
     */
    override fun notifyObtainedConsent(hasPurchased: Boolean) = saveAndNotifyConsent(hasPurchased)

    /**
     * Status label used in log messages. An unexpected value is shown as its raw number after the
     * prefix.
     */
    private fun ConsentInformation.statusName(): String {
        return when (consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
            ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
            ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
            else -> "UKNOWN_$consentStatus"
        }
    }
}
