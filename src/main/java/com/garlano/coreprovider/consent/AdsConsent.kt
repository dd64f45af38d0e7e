package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application

import androidx.preference.PreferenceManager

import com.garlano.coreprovider.consent.listeners.AdsCmpListener
import com.garlano.coreprovider.consent.listeners.ConsentCallback
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.listeners.ConsentSettingsListener
import com.garlano.coreprovider.preferences.ConsentPreferences
import com.garlano.coreprovider.consent.tcfextensions.TcfExtensions
import com.garlano.coreprovider.consent.tcfextensions.getAdsMode
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString

import java.util.ArrayList
import java.util.Collections

import kotlin.math.max

import timber.log.Timber

abstract class AdsConsent(val application: Application) {
    /**
     * This list is synchronized so that add and remove calls from different threads don't corrupt
     * it.
     */
    private val listeners: MutableList<AdsCmpListener> =  Collections.synchronizedList(ArrayList())

    /**
     * @return an immutable copy of the listeners list
     */
    val consentListeners: List<AdsCmpListener> get() = listeners.toList()

    private val answerListeners: MutableList<ConsentListener> = Collections.synchronizedList(ArrayList())
    private val settingsListeners: MutableList<ConsentSettingsListener> = Collections.synchronizedList(ArrayList())
    private val flowCallbacks: MutableList<ConsentCallback> = Collections.synchronizedList(ArrayList())

    /** True once the consent flow is over: no consent needed, the update failed, or the user answered. */
    @Volatile
    var isConsentFlowDone: Boolean = false
        private set

    init {
        // The static instance points to the most recently built consent.
        instance = this
    }

    fun application(): Application = application

    /** The choice of a user outside the consent region, from the app's own consent screen. */
    fun setConsent(hasConsent: Boolean) {
        ConsentPreferences(application).setPersonalizedAdsAllowed(hasConsent)
        listeners().forEach { it.onConsentUpdated(hasConsent) }
    }

    /** Consent is needed again: the next consent form request asks for the consent information anew. */
    fun setConsentRequired(required: Boolean) {
        if (!required) return
        synchronized(preloadLock) { preloadState = PreloadState.NONE }
        isConsentFlowDone = false
    }

    fun listeners(): List<ConsentListener> = answerListeners.toList()

    fun addListener(listener: ConsentListener) {
        answerListeners.add(listener)
    }

    fun removeListener(listener: ConsentListener) {
        answerListeners.remove(listener)
    }

    fun addSettingsListener(listener: ConsentSettingsListener) {
        settingsListeners.add(listener)
    }

    /** A callback added after the flow is over is told at once. */
    fun addListener(callback: ConsentCallback) {
        synchronized(preloadLock) {
            if (!isConsentFlowDone) {
                flowCallbacks.add(callback)
                return
            }
        }
        callback.onDone()
    }

    fun removeListener(callback: ConsentCallback) {
        flowCallbacks.remove(callback)
    }

    /** Ends the consent flow: each waiting callback gets onDone once. */
    protected fun notifyConsentFlowDone() {
        val callbacks = synchronized(preloadLock) {
            isConsentFlowDone = true
            flowCallbacks.toList().also { flowCallbacks.clear() }
        }
        callbacks.forEach { it.onDone() }
    }

    /**
     * @return: timestamp of the last consent answer. If never filled, returns 0
     */
    val timestampFromLastConsent: Long
        get() = max(
            0L,
            PreferenceManager.getDefaultSharedPreferences(application)
                .getLong(AndroidIds.CMP_CONSENT_LAST_ANSWER_TIMESTAMP, 0L)
        )

    /**
     * Preference keys holding the consent data
     */
    private object AndroidIds {
        const val TCF_IAB_CONSENT_STRING = "IABTCF_TCString"
        const val TCF_ADDITIONAL_CONSENT = "IABTCF_AddtlConsent"
        const val CMP_CONSENT_LAST_ANSWER_TIMESTAMP = "CMP_CONSENT_LAST_ANSWER_TIMESTAMP"
    }

    // Preload state for the whole consent flow
    private val preloadLock = Any()
    private val preloadListeners = mutableListOf<PreloadConsentFinished>()
    /**
     * Volatile lets readers outside the lock see the latest state; writes always happen under
     * preloadLock.
     */
    @Volatile
    var preloadState: PreloadState = PreloadState.NONE
        private set

    fun interface PreloadConsentFinished {
        fun invoke(success: Boolean, isUserInsideConsentRegion: Boolean, needsConsent: Boolean)
    }

    enum class PreloadState {
        NONE, PRELOADING, FINISHED, ERROR
    }

    abstract val isUserInsideConsentRegion: Boolean

    val cmpConsentString: String
        get() = PreferenceManager.getDefaultSharedPreferences(application)
            .getString(AndroidIds.TCF_IAB_CONSENT_STRING, null)
            .orEmpty()

    val cmpAdditionalConsent: TcfGoogleAdditionalConsent?
        get() = PreferenceManager.getDefaultSharedPreferences(application)
            .getString(AndroidIds.TCF_ADDITIONAL_CONSENT, null)
            ?.let(TcfExtensions::decodeGoogleAdditionalConsent)

    abstract fun needsConsentForAdManager(): Boolean

    abstract fun hasUserRepliedToConsentOrNotRequired(): Boolean

    abstract fun needsUserConsent(): Boolean

    abstract fun legacyPersonalizedAdsDisabled(): Boolean?

    fun whenPreloadFinished(callback: PreloadConsentFinished) {
        // synchronize with the background threads which may be setting the state at the same time
        synchronized(preloadLock) {
            // The region is read before the state so that both callback branches report the same
            // value.
            val isUserInsideConsentRegion = isUserInsideConsentRegion
            when (preloadState) {
                // Callbacks for a finished or failed preload run immediately on the caller's
                // thread while the lock is held, so they must not block or call back into this
                // lock from another thread.
                PreloadState.FINISHED ->
                    // perform synchronously
                    callback.invoke(
                        true,
                        isUserInsideConsentRegion,
                        needsUserConsent()
                    )

                // On error the callback always reports needsConsent as false.
                PreloadState.ERROR ->
                    // perform synchronously
                    callback.invoke(false, isUserInsideConsentRegion, false)

                else ->
                    // Store for notifying in the future
                    preloadListeners.add(callback)
            }
        }
    }

    /**
     * For internal use only: will set state and potentially run callbacks
     */
    fun notifyPreloadFinished(success: Boolean, needsConsent: Boolean) {
        // Read outside the lock so a possibly slow region lookup doesn't hold up
        // whenPreloadFinished.
        val isUserInsideConsentRegion = isUserInsideConsentRegion
        // synchronize with the UI thread which may be reading this at the same time
        synchronized(preloadLock) {
            preloadState = if (success) {
                PreloadState.FINISHED
            } else {
                PreloadState.ERROR
            }

            // And notify listeners, keeping the same thread
            for (listener in preloadListeners) {
                listener.invoke(success, isUserInsideConsentRegion, needsConsent)
            }
            // Clearing the list ensures each queued callback fires only once; a later repeat
            // notification updates the state but has no queued callbacks left to call.
            preloadListeners.clear()
        }
        flowCallbacks.toList().forEach { it.onStatus(needsConsent, false, !needsConsent) }
        // Without a form to answer (no consent needed, or no answer to be had) the flow is over.
        if (!success || !needsConsent) notifyConsentFlowDone()
    }

    /**
     * For internal use only: will set PRELOADING state
     */
    fun setPreloadingState() {
        synchronized(preloadLock) {
            // Registrations made after this point are queued rather than answered.
            preloadState = PreloadState.PRELOADING
        }
    }

    /**
     * Request the latest consent information available.
     */
    abstract fun preloadConsentInfo(activity: Activity)

    /**
     * Request the latest consent information available and show the consent popup to the user
     * if needed or if forced.
     *
     * @param forceShow whether the consent popup should be shown even when not otherwise needed
     */
    abstract fun loadAndShowConsentPopup(activity: Activity, forceShow: Boolean)

    fun addCmpListener(listener: AdsCmpListener) {
        listeners.add(listener)
    }

    fun removeCmpListener(listener: AdsCmpListener) {
        listeners.remove(listener)
    }

    /**
     * Notify the listeners that the consent popup was displayed
     */
    fun notifyConsentPopupDisplayed(everPurchased: Boolean) {
        // Iterate over a copy of the listeners
        for (listener in consentListeners) {
            listener.onCmpPopupDisplayed(everPurchased)
        }
    }

    abstract fun notifyObtainedConsent(hasPurchased: Boolean)

    /** Asks for the consent information; when the user must answer, [showConsentForm] shows the form. */
    open fun initConsentForm(activity: Activity) = preloadConsentInfo(activity)

    open fun showConsentForm(activity: Activity, consentValue: Boolean) = loadAndShowConsentPopup(activity, consentValue)

    open val isConsentRequired: Boolean get() = isUserInsideConsentRegion

    open val isConsentMaybeRequired: Boolean get() = needsUserConsent()

    open val isNotRequired: Boolean get() = hasUserRepliedToConsentOrNotRequired()

    open val isConsentStatusKnown: Boolean get() = preloadState == PreloadState.FINISHED

    fun userConsentedToTcfPersonalizedAds(): Boolean {
        val tcString = cmpConsentString
        // A blank or missing TC string means no personalized consent.
        if (tcString.isBlank()) {
            return false
        }

        // A malformed string throws here, unlike debugPersonalizedAds, which catches the failure.
        val consent = TCString.decode(tcString, DecoderOption.LAZY)
        return when (consent.getAdsMode()) {
            CmpConsentResult.AdsMode.UNKNOWN -> false
            CmpConsentResult.AdsMode.NON_PERSONALIZED -> false
            // PERSONALIZED and FULL_CONSENT are the only modes that count as personalized consent.
            CmpConsentResult.AdsMode.PERSONALIZED -> true
            CmpConsentResult.AdsMode.LIMITED_ADS -> false
            CmpConsentResult.AdsMode.FULL_CONSENT -> true
        }
    }

    fun debugCmpConsentExtras() {
        val extra = PreferenceManager.getDefaultSharedPreferences(application)
            .getString(AndroidIds.TCF_ADDITIONAL_CONSENT, null)
        Timber.d("${AndroidIds.TCF_ADDITIONAL_CONSENT} => $extra")
    }

    fun debugPersonalizedAds() {
        val tcString = cmpConsentString
        if (tcString.isBlank()) {
            Timber.d("Personalized ads disabled, IABTCF_TCString is empty")
            return
        }

        val parsedTcStringResult = runCatching {
            TCString.decode(tcString, DecoderOption.LAZY)
        }.onFailure { throwable ->
            Timber.e(throwable)
        }
        val parsedTcString = parsedTcStringResult.getOrNull()
        if (parsedTcString == null) {
            Timber.d("Personalized ads disabled, IABTCF_TCString is corrupted")
            return
        }

        // Condition 1: consent
        val condition1 = intArrayOf(1, 3, 4) // Purpose 1 (store access), 3 (create profiles), 4 (select personalized ads)
        // All three purposes must have consent; for example, consent to only 1 and 3 fails.
        if (!parsedTcString.purposesConsent.containsAll(*condition1)) {
            Timber.d(
                "Personalized ads disabled, condition1 failed. NeedsConsent=${condition1.joinToString()}, UserHas=${parsedTcString.purposesConsent.intersect(condition1.toSet())}"
            )
            return
        }

        // Condition 2: Legitimate interest
        val condition2 =
            intArrayOf(2, 7, 9, 10) // Purposes needing consent or legitimate interest
        // This checks legitimate-interest transparency, but the log line shows the consent
        // intersection instead.
        if (!parsedTcString.purposesLITransparency.containsAll(*condition2)) {
            Timber.d(
                "Personalized ads disabled, condition2 failed. NeedsConsentOrLegitimate=${condition2.joinToString()}, UserHas=${parsedTcString.purposesConsent.intersect(condition2.toSet())}"
            )
            return
        }

        Timber.d("Personalized ads enabled!")
    }

    fun debugCmpConsentString() {
    }

    companion object {
        private lateinit var instance: AdsConsent

        @JvmStatic
        fun getInstance(): AdsConsent = instance
    }

}
