/*
 * Loads and shows one AdMob interstitial for a configured ad unit. load builds a request with
 * optional non-personalized extras, an optional Amazon bundle and AppLovin mute extras, then posts
 * the load to the main thread, optionally wrapping the callback through MibeFen.
 * InterstitialLoadCallback stores an accepted ad in interstitialAd, stops the performance trace
 * and wires paid-event and full-screen callbacks to the caller's listener. canShow consumes that
 * stored ad once, and destroy clears it and unregisters from MibeFen, so canShow only succeeds
 * after a load has completed.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import com.ad4game.admobadapter.AdmobCustomEventManager
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.garlano.coreprovider.ads.domain.AdFormat2
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdLoadListener
import com.garlano.coreprovider.ads.networks.applovin.AppLovinConsentHelper
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.toDomain
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.reklamup.ads.admob.AdmobCustomEventInterstitial
import net.premiumads.sdk.admob.PremiumInterstitialAd
import timber.log.Timber

class AdMobInterstitial(
    private val configuration: InterstitialAdsConfiguration,
    private val mibeFenEnabled: Boolean,
) : InterstitialAdProvider {

    /**
     * Set only by an accepted onAdLoaded and cleared by canShow and destroy, so each loaded ad is
     * shown at most once.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * A single wrapper reused across loads and passed to addInterstitial, getInterstitialResult
     * and removeInterstitial.
     */
    private val mibeFenAd = AHAdMobInterstitialAd()

    /**
     * Only logs; info may be null, so its fields are read through ?.
     */
    private val incidentListener = AHListener { info ->
        Timber.d("MibeFen - onAdBlocked for: ${info?.unitId}, reasons: ${info?.blockReasons?.size}")
    }

    override fun canShow(activity: Activity): Boolean {
        // The field is cleared before show, so a second call returns false until another load
        // succeeds; true means show was called, not that an impression happened.
        val ad = interstitialAd ?: return false
        interstitialAd = null
        ad.show(activity)

        return true
    }

    override fun load(
        activity: Activity,
        nonPersonalizedAds: Boolean?,
        listener: InterstitialCallback,
        paidEventListener: AdLoadListener,
        traceSuffix: String
    ) {
        // An empty unit id reports the error synchronously, before anything is posted to the main
        // thread.
        if (configuration.adUnitId.isEmpty()) {
            listener.onLoadError()
            return
        }

        val adRequest = AdRequest.Builder().apply {
            // Both null and false keep personalized ads; only true sends npa "1" to the AdMob
            // adapter and the three custom-event adapters.
            if (nonPersonalizedAds == true) {
                val extras = bundleOf("npa" to "1")
                addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                addNetworkExtrasBundle(AdmobCustomEventInterstitial::class.java, extras)
                addNetworkExtrasBundle(PremiumInterstitialAd::class.java, extras)
                addNetworkExtrasBundle(AdmobCustomEventManager::class.java, extras)
            }

            // amazonSlotId is a nullable function evaluated on each load; a null function, a null
            // result or an empty string all skip the Amazon bundle.
            configuration.amazonSlotId?.invoke()
                ?.takeIf { amazonPublisherId -> amazonPublisherId.isNotEmpty() }
                ?.let { amazonPublisherId ->
                    addNetworkExtrasBundle(
                        APSAdMobCustomEvent::class.java,
                        DTBAdUtil.createAdMobInterstitialRequestBundle(amazonPublisherId)
                    )
                }

            AppLovinConsentHelper.addMuteAudioExtras(this)
        }

        // The request is built on the caller's thread, but the load runs later on the main looper,
        // so load returns before any callback fires.
        Handler(Looper.getMainLooper()).post {
            try {
                // The trace starts before the load so it measures time until an accepted load; it
                // is null if Firebase Performance throws.
                val loadCallback = createLoadCallback(listener, paidEventListener, startTrace(traceSuffix))
                // If MibeFen returns null for the wrapped callback, the plain load callback is
                // used, so loading still works without the wrapper.
                val loadTarget = if (mibeFenEnabled) {
                    MibeFen.addInterstitial(AdSdk.ADMOB, mibeFenAd, loadCallback, incidentListener)
                } else {
                    null
                } ?: loadCallback

                InterstitialAd.load(activity, configuration.adUnitId, adRequest.build(), loadTarget)
            } catch (error: RuntimeException) {
                // Only RuntimeException is caught, and it is reported as one onLoadError, just
                // like a failed load.
                Timber.w(error, "Unexpected error while loading AdMob interstitial")
                listener.onLoadError()
            }
        }
    }

    override fun destroy() {
        // Drops the loaded ad and unregisters it from MibeFen; a later canShow returns false
        // until another load succeeds.
        interstitialAd = null
        MibeFen.removeInterstitial(mibeFenAd)
    }

    private fun getConfigName() = configuration.nickname

    /**
     * Example: nickname "home", suffix "x" and MibeFen on give
     * "INTERSTITIAL_SUCCESS_home_x_MIBEFEN"; an empty suffix adds no underscore.
     */
    private fun startTrace(traceSuffix: String) = buildString {
        append("INTERSTITIAL_SUCCESS_" + getConfigName())
        if (traceSuffix.isNotEmpty()) append("_$traceSuffix")
        if (mibeFenEnabled) append("_MIBEFEN")
    }.let { name ->
        runCatching { FirebasePerformance.startTrace(name) }.getOrNull()
    }

    private fun createLoadCallback(
        listener: InterstitialCallback,
        paidEventListener: AdLoadListener,
        trace: Trace?,
    ) = InterstitialLoadCallback(listener, paidEventListener, trace)

    /**
     * Inner so it can write interstitialAd and read mibeFenEnabled and mibeFenAd of the enclosing
     * provider.
     */
    inner class InterstitialLoadCallback(
        private val listener: InterstitialCallback,
        private val paidEventListener: AdLoadListener,
        private val trace: Trace?,

        ) : InterstitialAdLoadCallback() {

        override fun onAdLoaded(interstitial: InterstitialAd) {
            if (mibeFenEnabled) {
                val result = MibeFen.getInterstitialResult(mibeFenAd)
                Timber.d("onAdLoaded() for ${getConfigName()}, MibeFen STATE => ${result.adStateResult}   blockReasons=${result.blockReasons}")
                // A BLOCKED result discards the ad even though AdMob loaded it: the trace keeps
                // running, interstitialAd stays unchanged and the listener sees a load error.
                if (result.adStateResult == AdStateResult.BLOCKED) {
                    listener.onLoadError()
                    return
                }
            }

            Timber.d("onAdLoaded(), interstitial ready (name=${getConfigName()})")

            // Stopped only for accepted ads, so the SUCCESS trace never covers blocked or failed
            // loads.
            runCatching { trace?.stop() }

            // Revenue from this ad is reported with the INTERSTITIAL format and the value
            // converted to the domain type.
            interstitial.onPaidEventListener = OnPaidEventListener { adValue ->
                paidEventListener.onResult(AdFormat2.INTERSTITIAL, adValue.toDomain())
            }

            // Stored before the listener is told, so a listener calling canShow from onAdLoaded
            // finds the ad.
            interstitialAd = interstitial

            listener.onAdLoaded()

            // Sends dismiss, show failure and impression events of this ad to the same listener.
            interstitial.fullScreenContentCallback = InterstitialFullScreenCallback(listener)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Timber.d("onAdFailedToLoad interstitial (${getConfigName()}): ${loadAdError.code} ${loadAdError.message}")
            // Every failure code ends up as onLoadError; the code and message only reach the log.
            listener.onLoadError()
        }
    }

    /**
     * Nested rather than inner, so it holds no reference to the provider; a failed show is
     * reported as a dismissal, and callers handle it like a closed ad.
     */
    class InterstitialFullScreenCallback(
        private val listener: InterstitialCallback,
    ) : FullScreenContentCallback() {

        override fun onAdDismissedFullScreenContent() = listener.onDismiss()
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Timber.w("Failed to show interstitial. Error=$adError")
            listener.onDismiss()
        }
        /**
         * onAdShown follows the SDK's impression event, not the show call in canShow.
         */
        override fun onAdImpression() = listener.onAdShown()
    }

    override fun toString(): String {
        return "AdMob(${getConfigName()})"
    }
}
