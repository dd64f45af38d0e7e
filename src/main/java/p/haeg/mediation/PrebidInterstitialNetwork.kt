/*
 * Adapts Prebid interstitials to the shared ad adapter with a PrebidPlayerConfig and a force-close
 * handler. Construction builds a FeatureManager with no display activity names and then calls
 * initAdConfig with an HtmlDataEnricher. On load, the ad's web view is rebuilt by reflection and
 * bound. On show, the display is tracked and posted, and then the dialog object is rebuilt by
 * reflection and posted as a dialog event. Stop and destroy run the base behavior first and then
 * go to the player config and the force-close handler.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

class PrebidInterstitialNetwork(adNetworkParams: AdNetworkParams, private val reflectionParams: ReflectionIdParams) :
    BaseAdAdapter(
        adNetworkParams = adNetworkParams,
        FeatureManager(
            FeaturesOperator(
                attachedView = adNetworkParams.attachedView,
                adNetworkClassLoader = adNetworkParams.adNetworkClassLoader,
                adNetwork = AdSdk.PREBID,
                displayActivityClassNames = emptyList(),
                adFormat = AdFormat.INTERSTITIAL,
                adNetworkUnitId = adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkAdObject = adNetworkParams.mediatorExtraData.extractAdObject(),
                null,
            )
        ),
        false
    ), MediationAdapterContract {

    /**
     * Supplies player configs and the bidding config behind playerHandler, and is reloaded on
     * stop.
     */
    private val playerConfigHandler = PrebidPlayerConfig(adNetworkParams)
    private val adHandler = PrebidDialogForceCloseHandler(adNetworkParams)

    init {
        initAdConfig(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())
    }


    override fun createPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return playerConfigHandler.getPlayerConfig(adDataType, playerConfigOwner)
    }


    /**
     * Leaves bannerAdBundle null without in-app bidding; otherwise rawAdData must be a
     * PrebidMetaDataExtractor or the cast throws.
     */
    override fun prepareBidding(adNetworkView: Any?, adnMediatorExtraData: MediatorExtraData?) {
        bannerAdBundle = params.inAppBidding?.let {
            BannerAdBundle(
                inAppBidding = it,
                activityClassNames = featureManager?.featuresOperator?.displayActivityClassNames,
                htmlDataExtractor = params.rawAdData as PrebidMetaDataExtractor,
                adnMediatorExtraData = adnMediatorExtraData,
                reloadInterceptor = null,
                eventListener = eventBus
            )
        }
    }

    override fun showAd(adNetworkView: Any?) {
        // Tracking and the displayed event happen before, and regardless of, the dialog lookup.
        trackDisplay(params.mediatorExtraData.adTag)
        eventBus.post(AdEvent.ON_AD_DISPLAYED, adNetworkView)

        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            // The dialog event is posted only when a dialog config exists and the factory returns
            // a non-null object.
            playerHandler.getAdDialogConfig()?.let { adDialog ->
                AdObjectFactory.create(
                    targetType = reflectionParams.objectType,
                    sourceType = AdInterstitialDialog::class.java,
                    sourceObject = adNetworkView,
                    classLoader = adDialog.md
                ) {
                    it?.let { eventBus.post(AdEvent.ON_AD_DIALOG_DISPLAYED, it) }
                }
            }
        }
    }

    /**
     * Read again from playerConfigHandler on each access, so later calls see the result of a
     * reload.
     */
    override val playerHandler: MediatorConfig
        get() = playerConfigHandler.getBidConfig()

    override fun onActivityResumed(activity: Activity) {}


    override fun onDestroy() {
        super.onDestroy()
        releaseAdHandler()
    }

    override fun onStop() {
        super.onStop()
        releasePlayerHandler()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Nothing is bound without a web view config; the reflected view goes to webViewHandler in
        // the callback.
        playerHandler.getWebViewConfig()?.let { webViewDialog ->
            AdObjectFactory.create(
                targetType = reflectionParams.webViewObjectType,
                sourceType = WebView::class.java,
                sourceObject = adNetworkView,
                classLoader = webViewDialog.md
            ) {
                webViewHandler.bindWebView(it)
            }
        }
    }

    fun releaseAdHandler() {
        adHandler.registerForceCloseListener()
    }

    fun releasePlayerHandler() {
        playerConfigHandler.reload()
    }


}
