/*
 * Sits between the IronSource LevelPlay rewarded video callbacks and the app's own listener. The
 * mediation ad listener is kept as the outer listener, while getAdListener hands out
 * adEventListener. That listener's callbacks update the adapter state, notify the matching network
 * adapter and then forward to the outer listener. onAdReady wraps the loaded ad and resolves the
 * network adapter, which the open, click and close callbacks later use. release clears the outer
 * listener so later callbacks are no longer forwarded.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener

import java.lang.ref.WeakReference

internal class IronsourceRewardedAdapter(
    mediationParams: MediationParams
) : AdAdapterBase<IronsourceRewardedAd>(
    mediationParams
) {


    /**
     * Returns the internal interceptor, not the outer listener.
     */
    override fun getRewardedListener(): LevelPlayRewardedVideoManualListener? {
        return getAdListener()
    }

    /**
     * Declared before init, so it is set when initializeAdapter runs; the cast throws if the
     * mediation ad listener is not a LevelPlayRewardedVideoManualListener.
     */
    private var rewardedVideoListener: LevelPlayRewardedVideoManualListener? =
        mediationParams.getAdListener() as LevelPlayRewardedVideoManualListener


    /**
     * Runs during construction, after rewardedVideoListener has been set.
     */
    init {
        initializeAdapter()
    }

    private val adEventListener = object : LevelPlayRewardedVideoManualListener {

        override fun onAdReady(adInfo: AdInfo?) {
            // Ad state is refreshed first, even when adInfo is null. In that case the outer
            // listener gets onAdReady(null) right away.
            refreshAdState()
            Logger.log("onAdAvailable in handler ............................................................................")
            Logger.log("Current Ad info -> $adInfo")

            if (adInfo == null) {
                getRewardedVideoListener()?.onAdReady(null)
                return
            }

            val adNetwork = adInfo.adNetwork
            // The ad is read through a weak reference, so it may already be gone. Then no wrapper
            // is made and the outer listener is not told the ad is ready.
            val ironsourceRewardedAd = adWeakRef.get() as IronsourceRewardedAd?

            val wrappedAd =
                if (ironsourceRewardedAd != null) wrapAd(ironsourceRewardedAd, null, null) else null

            wrappedAd?.setInstanceId(adInfo.instanceId)

            val ironSourceInstance = AdNetworkStateManager.instance.getAdObject()

            // Without a stored IronSource ad object, nothing further happens, including the
            // forward to the outer listener.
            if (ironSourceInstance != null) {

                if (wrappedAd != null) {
                    wrappedAd.setAdSdk(AdNetworkMapper.map(adInfo.adNetwork))
                }

                if (wrappedAd == null) {
                    return
                }
                onAdFound(ironSourceInstance, wrappedAd, adNetwork)

                Logger.log("adProvider -> $adProvider")
                // A true result stops here, before a network adapter is assigned and before the
                // outer listener hears about the ready ad.
                if (checkAdProvider(adProvider, AdFormat.REWARDED)) {
                    Logger.log("didNotFindAdProvider -> $adProvider")
                    return
                }

                // networkAdapter is kept for the later open, click and close callbacks.
                networkAdapter = adProvider.getListener()
                networkAdapter?.let { networkAdapter ->
                    networkAdapter.onAdLoaded(adProvider.ensureAdObject())
                    Logger.log("adNetworkHandler onAdLoaded was called -> $networkAdapter")
                }
                getRewardedVideoListener()?.onAdReady(adInfo)

            }

        }

        // Builds an event tracker that holds the ad info and the outer listener by weak reference,
        // using the event bus and coroutine scope from networkAdapter. networkAdapter must be set,
        // which onAdOpened ensures by calling this only inside its let block. With no outer
        // listener, adNetworkHandler becomes null.
        fun dispatchAdEvent(adInfo: AdInfo) {
            val listener = getRewardedVideoListener()
            adNetworkHandler = if (listener != null) {
                AdEventTracker.create(
                    MediationRewardInterceptorParams(
                        WeakReference(adInfo),
                        networkAdapter!!.getAdNetworkParams().getEventBus(),
                        networkAdapter!!.getAdNetworkParams().getCoroutineScope(),
                        getRewardedConfig(),
                        WeakReference(listener)
                    )
                )
            } else null
        }

        // The cast fails if the stored IronSource rewarded config has another type.
        private fun getRewardedConfig(): IronSourceRewardedConfig {
            return ConfigManager2.instance.getAdNetworkConfig(
                AdSdk.IRONSOURCE,
                AdFormat.REWARDED
            ) as IronSourceRewardedConfig
        }

        override fun onAdOpened(adInfo: AdInfo) {
            // adEventHandler must be set before an ad opens. The tracker is built before the
            // network adapter is told about the open. The outer listener is notified even when no
            // network adapter was found.
            adEventHandler!!.onOpened()
            networkAdapter?.let {
                dispatchAdEvent(adInfo)
                it.onAdOpened(adWeakRef.get())
            }

            getRewardedVideoListener()?.onAdOpened(adInfo)
        }

        override fun onAdRewarded(placement: Placement, adInfo: AdInfo) {

            // The reward reaches the outer listener only when checkRewardedAd accepts the ad info.
            if (checkRewardedAd(adInfo)) {
                getRewardedVideoListener()?.onAdRewarded(placement, adInfo)
            }
        }

        override fun onAdClosed(adInfo: AdInfo) {
            adEventHandler?.onClosed()
            Logger.log("onAdClosed ----------------------------------------")
            networkAdapter?.onAdClosed()

            getRewardedVideoListener()?.onAdClosed(adInfo)
        }


        override fun onAdShowFailed(ironSourceError: IronSourceError, adInfo: AdInfo) {

            getRewardedVideoListener()?.onAdShowFailed(ironSourceError, adInfo)
        }

        override fun onAdClicked(placement: Placement, adInfo: AdInfo) {
            networkAdapter?.onAdClicked()
            getRewardedVideoListener()?.onAdClicked(placement, adInfo)
        }

        override fun onAdLoadFailed(error: IronSourceError?) {
            getRewardedVideoListener()?.onAdLoadFailed(error)
        }
    }

    override fun wrapAd(
        view: IronsourceRewardedAd,
        creativeId: String?,
        excludedData: Any?
    ): AdWrapper {

        // A null or blank placement id falls back to the IronSource rewarded video ad unit name,
        // and the chosen value is also stored in placementId.
        val placement = view.placementId?.takeIf { it.isNotBlank() }
            ?: IronSource.AD_UNIT.REWARDED_VIDEO.toString()

        placementId = placement

        return AdWrapper(AdSdk.IRONSOURCE, view, AdFormat.REWARDED, placement)
    }


    override fun onAdShown() {

    }

    override fun onAdHidden() {

    }

    /**
     * After release, rewarded callbacks reach no outer listener, because each forward goes through
     * a safe call.
     */
    override fun release() {
        super.release()
        rewardedVideoListener = null
    }

    override fun getAdListener(): LevelPlayRewardedVideoManualListener {
        return adEventListener
    }

    /**
     * Returns the [rewardedVideoListener] that ad events are forwarded to.
     */
    fun getRewardedVideoListener(): LevelPlayRewardedVideoManualListener? {
        return rewardedVideoListener
    }
}
