/*
 * Adapts a Prebid rewarded VAST ad for tracking. The constructor wires AdNetworkData with the
 * REWARDED format and an ExoPlayer volume tracker owned by PREBID, then registers the ad object
 * for caching. Bidding, web view and ad dialog settings come from a PrebidPlayerConfig built from
 * the same params. After load, a WebView is located by reflection and handed to the web view
 * tracker. After display, an InterstitialVideo is located and announced on the event bus. release
 * tears down the base adapter first and then reloads the helper.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

internal class RewardedVastNetworkAdapter(
    adNetworkParams: AdNetworkParams,
    val reflectionIds: ReflectionIdParams,
) : BaseAdNetworkAdapter(
    adNetworkParams,
    AdNetworkDataHolder(
        AdNetworkData(
            adNetworkParams.getEventBus(),
            adNetworkParams.getScope(),
            AdSdk.PREBID,
            listOf(),
            AdFormat.REWARDED,
            adNetworkParams.getMediatorExtraData().getMediatorSdk(),
            adNetworkParams.getMediatorExtraData().getMediatorName(),
            ExoPlayerVolumeTracker(
                PlayerParams(
                    adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                    AdFormat.REWARDED,
                    AdDataType.VAST,
                    adNetworkParams.getScope(),
                    reflectionIds.getPlayerId(),
                    owner = PlayerConfigOwner.PREBID
                )
            )
        )
    )
), MediationAdapterContract {

    private val networkHelper = PrebidPlayerConfig(adNetworkParams)
    /**
     * Evaluated on every access rather than stored, so each use asks the helper again.
     */
    override val networkDetails: MediatorConfig get() = networkHelper.getBidConfig()
    override val verificationStatus: VerificationStatus = VerificationStatus.DO_NOT_WAIT

    init {
        setAdViewForCaching(
          adNetworkParams.getAdObject(), adNetworkParams.getMediatorExtraData(), null
        )
    }

    override fun getPlayerConfig(
        adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return networkHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun bindMediatorData(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // A tracker is built only when the params carry in-app bidding data; otherwise any earlier
        // tracker is cleared to null.
        val bidding = getAdNetworkParams().getInAppBidding()
        inAppBiddingTracker = if (bidding != null) {
            InAppBiddingTracker(
                bidding,
                getAdNetworkDataHolder()?.getAdNetworkData()?.getBidderNames(),
                PrebidBidExtractor(getAdNetworkParams()),
                mediatorExtraData,
                AdFormatType.REWARDED_AD_VAST,
                getEventBus()
            )
        } else {
            null
        }
    }

    override fun onAdDisplayed(adView: Any?) {
        updateMediatorData(getAdNetworkParams().getMediatorExtraData().getMediatorData())
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, adView)
        // The reflective search runs only when the InterstitialVideo class is available and the
        // config has an ad dialog entry. A found video is posted twice, first as player data ready
        // and then as dialog displayed, and a null result posts nothing.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            networkDetails.adDialogConfig?.let { adDialogRef ->
                val reflectionId = reflectionIds.getInterstitialVideoId()
                val eventListener = ReflectionCallback<InterstitialVideo> { video ->
                    if (video != null) {
                        getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, video)
                        getEventBus().post(AdEvent.ON_AD_DIALOG_DISPLAYED, video)
                    }
                }
                ReflectionFinder.findAdObjectAsync(
                    reflectionId,
                    InterstitialVideo::class.java,
                    adView,
                    adDialogRef.getVastMD(),
                    eventListener
                )
            }
        }
    }

    /**
     * Reloads the helper's config; release calls this after the base release has run.
     */
    fun disposeHelper() {
        networkHelper.reload()
    }

    override fun onActivityCreated(activity: Activity) {
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Skipped when the bid config has no web view entry. The search runs asynchronously, and
        // the callback passes whatever WebView it receives, null included, to the tracker captured
        // at load time.
        networkDetails.webViewConfig?.let { webViewConfiguration ->
            val reflectionId = reflectionIds.getWebViewId()
            val tracker = webViewTracker
            val webViewConfigurator = ReflectionCallback<WebView> { webView: WebView? ->
                tracker.onWebViewFound(webView)
            }
            ReflectionFinder.findAdObjectAsync(
                reflectionId,
                WebView::class.java,
                adNetworkView,
                webViewConfiguration.getVastMD(),
                webViewConfigurator
            )
        }
    }

    override fun release() {
        super.release()
        disposeHelper()
    }

}
