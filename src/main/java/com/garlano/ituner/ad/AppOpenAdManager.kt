package com.garlano.ituner.ad

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.garlano.coreprovider.ads.appopen.AppOpenRemoteParameters
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.ads.natives.NativeAdsWrapper
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.utils.AdActivityUtils
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.analytics2.Analytics
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app's entry to the ads: starts [AdManager], forwards the activity lifecycle to it and gates
 * the app-open and native ads.
 */
object AppOpenAdManager {

    /** Native ads are offered only while this is set (see checkAdThreshold). */
    val nativeAdsEnabled = AtomicBoolean(true)

    private var adListener: InterstitialEvents? = null
    private var consentReady = false

    fun initialize(
        application: BaseApplication,
        consent: AdsConsent,
        analytics: Analytics,
        metaData: Bundle?,
        appId: String
    ) {
        // AdManager reads consent, analytics and the manifest meta-data through the application.
        AdManager.inject(application, appId)
        // The interstitial and app-open paid events go on to the application (revenue tracking).
        AdManager.setOnPaidEventListener(application::onResult)
    }

    fun setAdListener(listener: InterstitialEvents) {
        adListener = listener
    }

    /** Passes the interstitial events to the listener set with [setAdListener]. */
    fun attach(application: BaseApplication) {
        adListener?.let { AdManager.interstitialEvents = it }
    }

    /** Called from the consent coroutine: the ads are built on the main thread, whose Looper they use. */
    fun onConsentReady() {
        consentReady = true
        Handler(Looper.getMainLooper()).post { AdManager.onCmpConsentChanged() }
    }

    fun onAdsConsentUpdate() = AdManager.onCmpConsentChanged()

    /** Called when the pro unlock changes: AdManager checks the unlock on each call. */
    fun refreshAdsState() = AdManager.onCmpConsentChanged()

    fun reset() {
        nativeAdsEnabled.set(true)
        AdGate.resetAdGate()
    }

    val isInterstitialEnabled: Boolean
        get() = AdManager.canLoadInterstitials()

    fun isAppOpenReady(): Boolean = AdManager.isAppOpenEnabled()

    val isEnabled: Boolean
        get() = AdManager.isAppOpenEnabled()

    /** Set to show the splash app-open ad whatever the remote parameters say. */
    var isForcedShow = false

    val appOpenConfig: AppOpenRemoteParameters?
        get() = AdManager.getAppOpenParameters()

    val remoteParameters: AppOpenRemoteParameters?
        get() = AdManager.getAppOpenParameters()

    fun showIfEligible(activity: Activity, fromResume: Boolean): Boolean =
        AdManager.showAppOpen(activity, fromResume)

    internal fun getNativeAdsWrapper(): NativeAdsWrapper? =
        if (nativeAdsEnabled.get()) AdManager.getNativeWrapper() else null

    fun handleOnCreate(activity: Activity) = AdManager.onCreate(activity)

    fun handleOnStart(activity: Activity, banners: ViewGroup?) = AdManager.onStart(activity, banners)

    fun handleOnStop() = AdManager.onStop()

    fun handleOnDestroy() = AdManager.onDestroy()

    val adGate: AdGate
        get() = AdGate

    /**
     * Shows at most one app-open ad per return to the foreground: [onAppStart] opens the gate and
     * a shown ad closes it.
     */
    object AdGate {
        private val open = AtomicBoolean(false)

        fun onAppStart() {
            open.set(true)
            AdManager.preloadAppOpen()
        }

        fun resetAdGate() {
            open.set(true)
        }

        fun showAdIfAvailable(activity: Activity) {
            if (!open.get()) return
            if (AdManager.showAppOpen(activity, true)) open.set(false)
        }

        fun isShowingAd(): Boolean = AdManager.isShowingAppOpen()

        /** Activities the auto close applies to: the full-screen ad activities. */
        fun isEligible(activity: Activity): Boolean = AdActivityUtils.isFullscreenAdActivity(activity)

        val isAdAllowed: Boolean
            get() = consentReady && !BaseApplication.instance.appUnlockRepository.isUnlocked()

        /** Lifetime ad value in micros of USD. */
        val lifetimeValue: Long
            get() = AdManager.getUserLTV()
    }
}
