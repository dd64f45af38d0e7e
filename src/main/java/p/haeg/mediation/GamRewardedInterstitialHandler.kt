/*
 * Runs the GAM rewarded interstitial load and show cycle. The load callback stores the loaded ad
 * on the holder in adRef and picks a mediator name. It then reports the ad and signals readiness
 * on a coroutine. Unless canShowAd returns true, it forwards the load to the app's callback on the
 * main thread, saves the ad's existing full-screen callback and installs FullScreenCallback in its
 * place. That inner callback forwards each show event to the saved callback, drives the base
 * onShown, onDismissed and onShowFailed hooks, and clears the ad after a dismissal or a failed
 * show.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GamRewardedInterstitialHandler(private val mediationParams: MediationParams) : AdAdapterBase<AHGAMRewardedInterstitialAd>(mediationParams) {
    var fullScreenCallback: FullScreenContentCallback? = null
    private val loadCallback = object : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            resetState()
            adRef.get()?.rewardedInterstitialAd = ad
            var mediatorName: String? = null
            // First adapter that answered without an error
            for (adapterResponseInfo in ad.responseInfo.adapterResponses) {
                // An adapter qualifies only with no error and a non-empty class name; for
                // responses [failed "A", ok "B", ok "C"], the name is "B".
                if (adapterResponseInfo.adError == null && !adapterResponseInfo.adapterClassName.isNullOrEmpty()) {
                    mediatorName = adapterResponseInfo.adapterClassName
                    break
                }
            }
            // If no adapter qualifies, including when the response list is empty, the GAM name is
            // used instead.
            mediatorName = mediatorName ?: AdSdk.GAM.getName()
            coroutineScope.launch {
                adRef.get()!!.let {
                    val mediatorName = mediatorName
                    val mediationInfo = createAdInfo(
                        it,
                        null,
                        null
                    )
                    AdReporter.reportResponseInfo(ad.responseInfo, mediationInfo)
                    AdReporter.reportAd(ad, mediationInfo, mediatorName)
                    val callback = mediationParams.adListener as? RewardedInterstitialAdLoadCallback
                    notifyAdReady(ad, mediationInfo, mediatorName)
                    // When canShowAd returns true the coroutine stops here, so the app's load
                    // callback, onReady and the show-callback swap never happen for this ad.
                    if (canShowAd(
                            adData,
                            AdFormat.REWARDED_INTERSTITIAL
                        )
                    ) {
                        return@launch
                    }
                    listener = adData?.listener
                    listener?.onAdLoaded(adData?.ensureAdObject())
                    // The app callback, the ready hook and the callback swap all run on the main
                    // thread.
                    withContext(Dispatchers.Main) {
                        callback?.onAdLoaded(ad)
                        onReady()
                        // The ad's own callback must be captured before attachCallback overwrites
                        // it; otherwise FullScreenCallback would have nothing to forward events
                        // to.
                        fullScreenCallback = ad.fullScreenContentCallback
                        attachCallback()
                    }
                }
            }
        }

        // On a failed load, no handler state is reset; the error only reaches the app if its
        // listener is a RewardedInterstitialAdLoadCallback.
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            (mediationParams.adListener as? RewardedInterstitialAdLoadCallback)?.onAdFailedToLoad(
                loadAdError
            )

        }
    }
    private val showCallback = FullScreenCallback()

    private inner class FullScreenCallback :
        FullScreenContentCallback() {

        // The callback is detached before the ad is dropped, so the holder keeps no ad that still
        // points back at this handler.
        private fun clearAdReferences(){
            adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            adRef.get()?.rewardedInterstitialAd = null
        }

        override fun onAdClicked() {
            super.onAdClicked()
            fullScreenCallback?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            listener?.onAdClosed()
            // Reset and cleanup go through taskRunner, while the app's dismiss callback and
            // onDismissed are handed to ClassUtils.post rather than run inline.
            taskRunner.execute {
                resetState()
                ClassUtils.post {
                    fullScreenCallback?.onAdDismissedFullScreenContent()
                    this@GamRewardedInterstitialHandler.onDismissed()
                }
                clearAdReferences()
            }
        }

        // Unlike a dismissal, a show failure runs every step directly on the calling thread.
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            clearAdReferences()
            onShowFailed()

        }

        override fun onAdImpression() {
            super.onAdImpression()
            fullScreenCallback?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // The impression is tracked before the listener and the saved callback learn that the
            // ad is showing.
            tracker.track()
            listener?.onAdDisplayed(adRef.get()?.rewardedInterstitialAd)
            fullScreenCallback?.onAdShowedFullScreenContent()
            onShown()
        }
    }

    override fun getRewardedLoadCallback(): RewardedInterstitialAdLoadCallback {
        return getLoadCallback()
    }

    override fun getLoadCallback(): RewardedInterstitialAdLoadCallback {
        return loadCallback
    }

    override fun createAdInfo(
        view: AHGAMRewardedInterstitialAd,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        val rewardedInterstitialAd = view.rewardedInterstitialAd
        mediationUnitId = rewardedInterstitialAd?.adUnitId
        // Requires the holder to already contain the loaded ad, which onAdLoaded sets just before
        // calling this; it also updates mediationUnitId as a side effect.
        return with(rewardedInterstitialAd!!) {
            MediatorExtraData(
                AdSdk.GAM,
                this,
                AdFormat.REWARDED_INTERSTITIAL,
                this.adUnitId
            )
        }
    }

    override fun release() {
        // The saved callback is cleared before the base release, so no later event is forwarded to
        // it.
        fullScreenCallback = null
        super.release()
    }

    override fun onAdInitialized() {

    }

    /**
     * showCallback is installed only when a listener exists and adRef still holds the wrapper;
     * otherwise the ad keeps its own callback.
     */
    override fun attachCallback() {
        listener?.let {
            adRef.get()?.let {
                it.rewardedInterstitialAd?.fullScreenContentCallback = showCallback
            }
        }
    }
}
