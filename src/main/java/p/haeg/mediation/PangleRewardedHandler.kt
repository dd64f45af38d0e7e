/*
 * Wraps a Pangle rewarded load so the SDK can observe it. Pangle receives adLoadListener through
 * getLoadListener, and that listener forwards results to the app's own PAGRewardedAdLoadListener
 * taken from mediationParams. On a load it stores a weak reference to the ad, attaches
 * interactionListener and builds PANGLE mediator data. Then, on the handler's scope, it creates a
 * PangleRewardedAdapter before telling the app on the main thread. interactionListener relays
 * shown, clicked and dismissed events to that adapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PangleRewardedHandler(mediationParams: MediationParams) : AdAdapterBase<PAGRewardedAd>(mediationParams) {
    
    /**
     * The cast throws if the caller's listener is missing or is not a PAGRewardedAdLoadListener,
     * so construction fails right away.
     */
    private var loadListener = mediationParams.adListener as PAGRewardedAdLoadListener

    init {
        initHandler()
    }
    
    val adLoadListener: PAGRewardedAdLoadListener = object : PAGRewardedAdLoadListener {
        override fun onAdLoaded(rewardedAd: PAGRewardedAd) {
            resetLoadState()
            // The reference must be set before buildMediatorData runs, because that method reads
            // the tag id from adRef rather than from its argument.
            adRef = WeakReference(rewardedAd)
            rewardedAd.setAdInteractionListener(interactionListener)
            
            val mediatorExtraData = buildMediatorData(rewardedAd, null, null)
            mediatorExtraData.adSdk = AdSdk.PANGLE
            
            // If scope is null, nothing in this block runs: no adapter is created and the app's
            // listener never hears of the load.
            scope?.launch {
                val params = AdNetworkParams(config, mediatorExtraData, rewardedAd, eventBus, ahListener)
                adListener = PangleRewardedAdapter(params)
                adListener?.onAdLoaded(rewardedAd)
                withContext(Dispatchers.Main) {
                    loadListener.onAdLoaded(rewardedAd)
                }
            }
        }
        
        override fun onError(code: Int, message: String) {
            loadListener.onError(code, message)
        }
    }
    
    val interactionListener: PAGRewardedAdInteractionListener = object : PAGRewardedAdInteractionListener {
        override fun onUserEarnedReward(rewardItem: PAGRewardItem) {
        }
        
        override fun onUserEarnedRewardFail(code: Int, message: String) {
        }
        
        override fun onAdShowed() {
            config.refresh()
            // The shown event passes the weakly held ad, which is null if it has already been
            // collected.
            adListener?.onAdShown(adRef?.get())
        }
        
        override fun onAdClicked() {
            adListener?.onAdClicked()
        }
        
        override fun onAdDismissed() {
            adListener?.onAdClosed()
        }
    }

    override fun buildMediatorData(view: PAGRewardedAd?, creativeId: String?, excludedData: Any?): MediatorExtraData {
        // The tag id comes from the stored ad's extra media info
        val ad = adRef!!.get() as PAGRewardedAd?
        val tagId = ad?.mediaExtraInfo?.get("tag_id") as? String
        return MediatorExtraData(AdSdk.PANGLE, view ?: Any(), AdFormat.REWARDED, tagId)
    }
    
    override fun getLoadListener(): PAGRewardedAdLoadListener {
        return adLoadListener
    }
    
    override fun onCleared() {
    }
    
    override fun onReset() {
    }
    
}
