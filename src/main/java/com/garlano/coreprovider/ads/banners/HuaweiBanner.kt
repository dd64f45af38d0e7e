/*
 * Wraps a single Huawei BannerView that is rebuilt on each load and released on destroy. load
 * checks the ad unit id, replaces any earlier view, sizes the new one to the screen width, and
 * requests an ad with a personalization flag set from consent. The SDK callbacks are forwarded to
 * the BannerListener. getBanner exposes the current view, which is null before any load has built
 * one and after destroy's posted cleanup has run.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.banner.BannerView
import timber.log.Timber

internal class HuaweiBanner internal constructor(
    private val configuration: BannerAdsConfiguration
) : BannerBase {

    private var huaweiBanner: BannerView? = null

    override fun getNickname() = configuration.nickname

    override fun load(
        activity: Activity,
        isGDPRConsentGivenToNotShowPersonalizedAds: Boolean,
        listener: BannerListener,
        paidEventListener: AdsPaidEventListener
    ) {
        val adUnitId = configuration.adUnitId
        // An empty ad unit id reports a load error at once and returns, leaving any view from an
        // earlier load in place.
        if (adUnitId.isEmpty()) {
            listener.onLoadError()
            return
        }

        // Releases the view from a previous load before the field is overwritten, so the old view
        // is not left alive without a reference.
        huaweiBanner?.destroy()
        huaweiBanner = BannerView(activity).also {
            it.adListener = buildListener(listener)
            it.adId = adUnitId
            it.setBannerAdSize(calculateAdaptiveBannerSize(activity))
        }

        // 1 = non-personalized ads only, 0 = personalized ads allowed
        AdParam.Builder().also { builder ->
            if (isGDPRConsentGivenToNotShowPersonalizedAds) {
                builder.setNonPersonalizedAd(1)
            } else {
                builder.setNonPersonalizedAd(0)
            }
        }.build().let { huaweiBanner?.loadAd(it) }
    }

    override fun destroy() {
        // Cleanup is posted to the main looper, so destroy can be called from any thread. Until
        // the posted block runs, getBanner still returns the old view; the view is hidden before
        // it is destroyed.
        Handler(Looper.getMainLooper()).post {
            huaweiBanner?.visibility = View.INVISIBLE
            huaweiBanner?.destroy()
            huaweiBanner = null
        }
    }

    override fun getBanner() = huaweiBanner

    private fun buildListener(listener: BannerListener) = object : AdListener() {
        override fun onAdLoaded() {
            listener.onLoadSuccess()
        }

        override fun onAdFailed(errorCode: Int) {
            Timber.e("onAdFailed() for HuaweiBanner => " + errorCode.toAdErrorCodeText())
            listener.onLoadError()
        }
    }

    /**
     * Turns SDK error constants into readable names for the log and prefixes every result, so
     * NO_AD becomes "ErrorCode.NO_AD". Unknown codes become "ErrorCode.Could not detect error
     * code".
     */
    private fun Int.toAdErrorCodeText() = when (this) {
        AdParam.ErrorCode.INNER -> "INNER"
        AdParam.ErrorCode.INVALID_REQUEST -> "INVALID_REQUEST"
        AdParam.ErrorCode.NETWORK_ERROR -> "NETWORK_ERROR"
        AdParam.ErrorCode.NO_AD -> "NO_AD"
        AdParam.ErrorCode.AD_LOADING -> "AD_LOADING"
        AdParam.ErrorCode.LOW_API -> "LOW_API"
        AdParam.ErrorCode.BANNER_AD_EXPIRE -> "BANNER_AD_EXPIRE"
        AdParam.ErrorCode.BANNER_AD_CANCEL -> "BANNER_AD_CANCEL"
        else -> "Could not detect error code"
    }.let { "ErrorCode.$it" }
}
