/*
 * Loads and shows one Huawei interstitial at a time and times each successful load with a Firebase
 * Performance trace. load validates the ad unit id and builds the personalization setting. It then
 * creates the InterstitialAd on the main thread, wires its callbacks, stores it and starts the
 * load. show presents whatever ad is stored, and destroy only drops the reference.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.google.firebase.perf.metrics.Trace
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.InterstitialAd
import timber.log.Timber

internal class HuaweiInterstitial internal constructor(
    private val configuration: InterstitialAdsConfiguration
) : InterstitialBase {

    private var huaweiInterstitial: InterstitialAd? = null

    override fun load(
        activity: Activity,
        isGDPRConsentGivenToNotShowPersonalizedAds: Boolean,
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        traceNameSuffix: String
    ) {
        val adUnitId = configuration.adUnitId
        // An empty id reports the error synchronously, before anything is posted to the main
        // looper.
        if (adUnitId.isEmpty()) {
            listener.onLoadError()
            return
        }

        // 1 = non-personalized ads only, 0 = personalized ads allowed
        val adRequest = AdParam.Builder()
            .setNonPersonalizedAd(
                if (isGDPRConsentGivenToNotShowPersonalizedAds) {
                    1
                } else {
                    0
                }
            )

        // The ad is created and stored inside this post, so load returns before huaweiInterstitial
        // changes. A show called right after load can still see null or the previous ad.
        Handler(Looper.getMainLooper()).post {

            // A new trace is created for each load, so each load is timed on its own.
            val trace = createSuccessTrace(traceNameSuffix)

            InterstitialAd(activity).also {
                it.adId = adUnitId
                it.adListener = buildCallback(
                    listener,
                    paidEventListener,
                    trace
                )
                // The ad is stored before loadAd starts, so show finds it even while the load is
                // still in progress.
                huaweiInterstitial = it
            }.also {
                // 3. Start trace
                trace?.start()

                // 4. Load Interstitial
                it.loadAd(adRequest.build())
            }
        }
    }

    /**
     * The result only reports that an ad object is stored; it does not say whether that ad
     * finished loading.
     */
    override fun show(activity: Activity) =
        if (huaweiInterstitial != null) {
            huaweiInterstitial?.show(activity)
            true
        } else {
            false
        }

    /**
     * Only clears the reference, with no SDK call and no main-thread post. A load still pending on
     * the main looper can set the field again afterwards.
     */
    override fun destroy() {
        huaweiInterstitial = null
    }

    /**
     * The name joins a fixed prefix, the nickname and an optional suffix. Nickname "home" with
     * suffix "lvl2" gives "INTERSTITIAL_SUCCESS_home_lvl2", and with an empty suffix it gives
     * "INTERSTITIAL_SUCCESS_home".
     */
    private fun createSuccessTrace(traceNameSuffix: String): Trace? {
        val name = if (traceNameSuffix.isNotEmpty()) {
            "INTERSTITIAL_SUCCESS_" + configuration.nickname + "_" + traceNameSuffix
        } else {
            "INTERSTITIAL_SUCCESS_" + configuration.nickname
        }
        // 1. Attempt trace name creation
        return try {
            Trace.create(name)
        } catch (ignored: Throwable) {
            // 2. If the trace name is rejected, go on without a trace.
            null
        }
    }

    private fun buildCallback(
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        trace: Trace?
    ) =
        object : AdListener() {
            override fun onAdClosed() {
                listener.onDismiss()
            }

            override fun onAdFailed(errorCode: Int) {
                Timber.e("onAdFailed() code=${errorCode.toAdErrorCodeText()}")
                listener.onLoadError()
            }

            // The trace is stopped only on a successful load. Anything stop throws is swallowed,
            // so onLoadSuccess is always reached.
            override fun onAdLoaded() {
                try {
                    trace?.stop()
                } catch (ignored: Throwable) {
                }
                listener.onLoadSuccess()
            }
        }

    /**
     * Named codes get an "ErrorCode." prefix, but the else branch returns from the function, so
     * unknown codes log the fallback text without the prefix.
     */
    private fun Int.toAdErrorCodeText(): String = when (this) {
        AdParam.ErrorCode.INNER -> "INNER"
        AdParam.ErrorCode.INVALID_REQUEST -> "INVALID_REQUEST"
        AdParam.ErrorCode.NETWORK_ERROR -> "NETWORK_ERROR"
        AdParam.ErrorCode.NO_AD -> "NO_AD"
        AdParam.ErrorCode.AD_LOADING -> "AD_LOADING"
        AdParam.ErrorCode.LOW_API -> "LOW_API"
        AdParam.ErrorCode.BANNER_AD_EXPIRE -> "BANNER_AD_EXPIRE"
        AdParam.ErrorCode.BANNER_AD_CANCEL -> "BANNER_AD_CANCEL"
        else -> return "Could not detect error code"
    }.let { "ErrorCode.$it" }
}
