package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import com.garlano.coreprovider.ads.appopen.factory.AppOpenFactoryBase
import com.garlano.coreprovider.ads.error.AdError2
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.AppOpenEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferences
import timber.log.Timber

/**
 * Holds one app-open ad of the factory's active unit (the fast one when enabled): loads it while
 * app-open ads are enabled, shows it and loads the next one after it is dismissed.
 */
class AppOpenAdsWrapper(
    private val factory: AppOpenFactoryBase,
    private val useAppopenAffectsInterstitials: Boolean,
    private val consent: AdsConsent,
    adPreferencesUseCase: AdPreferences,
    appUsageTrackerCallback: () -> Int,
    private val application: Application,
    private val paidEventListener: AdsPaidEventListener,
    private val appOpenEvents: AppOpenEvents,
) {
    private var ad: AppOpenAd? = null
    private var loading = false
    private var showing = false
    private var enabled = false
    private var remoteParameters: AppOpenRemoteParameters? = null

    fun isEnabled(): Boolean = enabled

    fun getRemoteParameters(): AppOpenRemoteParameters? = remoteParameters

    fun updateRemoteParameters(enabled: Boolean, parameters: AppOpenRemoteParameters) {
        this.enabled = enabled
        this.remoteParameters = parameters
    }

    fun isShowing(): Boolean = showing

    fun loadAd() {
        if (!enabled || loading || ad?.isAdLoaded() == true) return
        val newAd = factory.createAd(factory.activeName)
        loading = true
        newAd.load(application, consent.legacyPersonalizedAdsDisabled(), object : AppOpenLoadCallback {
            override fun onAdLoaded(loaded: AppOpenAd) {
                loading = false
                ad = loaded
            }

            override fun onAdLoadFailed(error: AdError2) {
                loading = false
                Timber.d("AppOpen load failed: $error")
            }
        }, paidEventListener)
    }

    /** Shows the loaded ad; with [markAsShown] the show counts as an app-open for the interstitials. */
    fun showAdIfAvailable(activity: Activity, markAsShown: Boolean): Boolean {
        val current = ad
        if (!enabled || showing || current == null || !current.isAdLoaded()) {
            loadAd()
            return false
        }
        return current.show(activity, object : AppOpenShowCallback {
            override fun onShow() {
                showing = true
                if (markAsShown && useAppopenAffectsInterstitials) appOpenEvents.onShowSuccess()
            }

            override fun onShowFailed(reason: String) {
                Timber.w(reason)
                showing = false
                ad = null
            }

            override fun onDismiss() {
                showing = false
                ad = null
                loadAd()
            }
        })
    }

    fun onDestroy() {
        ad?.destroy()
        ad = null
        loading = false
        showing = false
    }
}
