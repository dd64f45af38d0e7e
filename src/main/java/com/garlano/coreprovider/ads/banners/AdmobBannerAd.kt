/*
 * Loads one AdMob banner for a BannerAdsConfiguration. load creates an AdView, wires its load and
 * paid-event callbacks, builds an AdRequest with per-adapter extras, and posts the actual loadAd
 * to the main looper. getBanner returns that view once load has run. destroy unregisters the view
 * from MibeFen when harbrEnabled is set, then posts its destruction to the main looper, after
 * which getBanner returns null.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import com.ad4game.admobadapter.AdmobCustomEventManager
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.listeners.AdLoadListener
import com.garlano.coreprovider.ads.networks.applovin.AppLovinConsentHelper
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.listeners.AHListener
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.toDomain
import com.reklamup.ads.admob.AdmobCustomEventBanner
import net.premiumads.sdk.admob.PremiumBannerAd
import timber.log.Timber

class AdmobBannerAd(
    private val configuration: BannerAdsConfiguration,
    private val harbrEnabled: Boolean,
    private val collapsible: Boolean,
) : BannerAd2 {

    private var adView: AdView? = null
    /**
     * Only logs blocked incidents; it is registered for this banner's view when harbrEnabled is
     * true.
     */
    private val blockListener = AHListener { incidentInfo ->
        Timber.d("MibeFen - onAdBlocked for: ${incidentInfo?.unitId}, reasons: ${incidentInfo?.blockReasons?.size}")
    }

    override fun getAdUnitId(): String = configuration.nickname

    private val adaptive = configuration.customSize?.isBanner320x250 ?: false

    override fun getBanner(): View? = adView

    override fun load(activity: Activity, isMuted: Boolean?, listener: BannerListener, paidEventListener: AdLoadListener) {
        adView = AdView(activity).apply {
            adListener = createListener(listener)
            adUnitId = configuration.adUnitId
            // A configured custom size takes priority; only when customSize is null is the
            // anchored adaptive size for the current screen width used.
            adSize = BannerSizes.sizeFromConfig(configuration.customSize) ?: BannerSizes.adaptiveSize(activity)
            onPaidEventListener = OnPaidEventListener { adValue ->
                reportPaidEvent(paidEventListener, adValue)
            }
        }

        val request = AdRequest.Builder()
        // These extras are for AdMobAdapter itself. The npa=1 bundle is also attached separately
        // to three custom-event adapters, so each of them receives the non-personalized flag.
        val extras = Bundle(2).apply {
            if (isMuted == true) {
                val muteExtras = bundleOf("npa" to "1")
                putAll(muteExtras)
                request.addNetworkExtrasBundle(AdmobCustomEventBanner::class.java, muteExtras)
                request.addNetworkExtrasBundle(PremiumBannerAd::class.java, muteExtras)
                request.addNetworkExtrasBundle(AdmobCustomEventManager::class.java, muteExtras)
            }
        }

        // Amazon bundles
        configuration.amazonSlotGroupId?.let { amazonSlotGroupId ->
            if (amazonSlotGroupId.isNotEmpty()) {
                // A slot group id that is null or empty adds no bundle for this adapter.
                request.addNetworkExtrasBundle(
                    APSAdMobCustomEvent::class.java,
                    DTBAdUtil.createAdMobBannerRequestBundle(amazonSlotGroupId)
                )
            }
        }

        AppLovinConsentHelper.addMuteAudioExtras(request)

        //MibeFen
        if (harbrEnabled) {
            // adView was assigned earlier in this method, so the non-null assertion holds here.
            MibeFen.addBannerView(AdSdk.ADMOB, adView!!, blockListener)
        }

        if (collapsible) {
            // Collapsible banners put collapsible=top into the same AdMobAdapter bundle as the npa
            // flag.
            extras.putString("collapsible", "top")
        }
        request.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

        // The request is built and loadAd is called on the main thread through a post, so the
        // banner has not started loading when load returns.
        Handler(Looper.getMainLooper()).post { loadAdView(request) }
    }

    override fun destroy() {
        if (harbrEnabled) adView?.let {
            MibeFen.removeBannerView(it)
        }
        // Removal from MibeFen happens immediately, while destroying the AdView and clearing the
        // reference wait for the main looper.
        Handler(Looper.getMainLooper()).post { destroyView() }
    }

    private fun destroyView() {
        adView?.destroy()
        adView = null
    }

    private fun reportPaidEvent(paidEventListener: AdLoadListener, adValue: AdValue) =
        paidEventListener.onResult(AdFormat.BANNER, adValue.toDomain())

    private fun loadAdView(request: AdRequest.Builder) {
        adView!!.loadAd(
            request.build()
        )
    }

    private fun createListener(listener: BannerListener): AdListener = LoadListener(listener)

    /**
     * Maps AdMob callbacks onto BannerListener: a failure is logged and then calls onLoadError,
     * and a success calls onBannerLoaded.
     */
    private class LoadListener(private val listener: BannerListener) : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            Timber.d("onAdFailedToLoad banner: $error")
            listener.onLoadError()
        }

        override fun onAdLoaded() {
            listener.onBannerLoaded()
        }
    }
}
