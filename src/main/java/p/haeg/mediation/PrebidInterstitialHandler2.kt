/*
 * Tracks a Prebid interstitial that runs inside another mediator. Construction passes Prebid
 * feature params to BaseMediatorHandler, loads the Prebid interstitial config and registers the
 * mediator extra data. When the ad view is ready, a PrebidMediator is built around it. On load,
 * the config's WebView method data resolves the loaded object to a WebView that is attached to
 * webViewHandler. On show, the dialog method data resolves the view to an AdInterstitialDialog,
 * which is posted on the event bus. Restarts reload the config, and release resets the force-close
 * handler.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

internal class PrebidInterstitialHandler2(adNetworkParams: AdNetworkParams) :
    BaseMediatorHandler(
        adNetworkParams,
        AdFeatures(
            FeatureParams(
                adNetworkParams.eventBus,
                adNetworkParams.coroutineScope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                null
            )
        ),
        false
    ) {

    /**
     * Starts null and is assigned in init and on every restart; onAdLoaded and onAdShown skip
     * their lookups when the matching details entry is null.
     */
    private var interstitialConfig: PrebidInterstitialConfig? = null
    private val prebidMediator = PrebidDialogForceCloseHandler(adNetworkParams)

    /**
     * Runs after both properties above are initialised, so loadPrebidConfig can assign over the
     * null default.
     */
    init {
        loadPrebidConfig()
        setMediatorExtraData(
            creativeData = adNetworkParams.adNetworkObject,
            mediatorExtraData = adNetworkParams.mediatorExtraData,
            extractor = null,
            options = MediatorOptions()
        )
    }

    /**
     * Fails with a ClassCastException when params.metaDataExtractor is not a
     * PrebidMetaDataExtractor; the new mediator replaces any earlier one.
     */
    override fun onAdViewReady(
        adView: Any,
        mediatorExtraData: MediatorExtraData
    ) {
        val prebidInAppBidding = PrebidInAppBidding(adView)
        val renderer = PrebidMediator(
            prebidInAppBidding,
            features?.featureParams?.keys,
            params.metaDataExtractor as PrebidMetaDataExtractor,
            mediatorExtraData,
            mediatorCallback = null,
            eventBus = eventBus
        )
        mediator = renderer
    }

    /**
     * The data holder is set before ON_AD_DISPLAYED is posted, and the dialog lookup follows the
     * display event.
     */
    override fun onAdShown(view: Any) {
        setDataHolder(params.mediatorExtraData.dataHolder)
        eventBus.post(AdEvent.ON_AD_DISPLAYED, view)
        // Guards AdInterstitialDialog::class.java, which needs the Prebid rendering classes at run
        // time.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            interstitialConfig?.mraidDialogDetails?.let {
                AdObjectFactory.create(
                    type = AdObjectType.PREBID_INTERSTITIAL_MRAID_DIALOG,
                    expectedClass = AdInterstitialDialog::class.java,
                    given = view,
                    methodData = it.getMd(),
                    callback = { result -> notifyDialogDisplayed(result as? AdInterstitialDialog) }
                )
            }
        }
    }

    /**
     * Attaching an activity needs no handling here.
     */
    override fun onActivityAttached(activity: Activity) {}

    /**
     * Reloads after the base restart so that later loads and shows use the config ConfigManager2
     * holds at that point.
     */
    override fun onAdRestarted() {
        super.onAdRestarted()
        loadPrebidConfig()
    }

    /**
     * The base load handling runs first; the WebView is then resolved from the loaded object and
     * attached.
     */
    override fun onAdLoaded(adNetworkView: Any) {
        super.onAdLoaded(adNetworkView)
        interstitialConfig?.mraidWebViewDetails?.let {
            AdObjectFactory.create(
                type = AdObjectType.PREBID_INTERSTITIAL_MRAID_WEBVIEW,
                expectedClass = WebView::class.java,
                given = adNetworkView,
                methodData = it.getMd(),
                callback = { result -> webViewHandler.attach(result as WebView) }
            )
        }
    }

    override fun onReset() {
        prebidMediator.reset()
    }

    /**
     * Base release runs first, and then the force-close handler is reset.
     */
    override fun releaseMediator() {
        super.releaseMediator()
        onReset()
    }

    private fun loadPrebidConfig() {
        interstitialConfig =
            ConfigManager2.getInstance()
                .getConfig(AdSdk.PREBID, AdFormat.INTERSTITIAL) as PrebidInterstitialConfig
    }


    /**
     * A null result means no dialog was resolved, and no event is posted.
     */
    private fun notifyDialogDisplayed(dialog: AdInterstitialDialog?) {
        dialog?.let {
            eventBus.post(AdEvent.ON_AD_DIALOG_DISPLAYED, it)
        }
    }
}
