package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * Adapter for handling Vungle interstitial ad format.
 *
 * This class connects the [VungleAdWrapper] to the standard SDK lifecycle.
 * When the ad activity is shown, it polls for the Vungle [WebView] and hands it
 * to the JS wrapper flow.
 *
 * @param adNetworkParams Configuration and required objects for the ad network.
 */
internal class VungleInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter2(
    adNetworkParams,
    createPlayer(adNetworkParams)
) {
    init {
        setupAd(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * The view passes through unchanged, and adContent is ignored.
     */
    override fun wrapView(adView: Any?, adContent: String?): Any? = adView

    /**
     * The data argument is ignored. The result is null when there is no player or its extractor
     * data is not a JSONObject.
     */
    override fun extractJsonData(data: Any): JSONObject? {
        return (adPlayer?.metaDataExtractor?.getData() as? JSONObject)
    }

    override fun release() {
        // After the base release, vungleHost is reloaded from ConfigManager2. It is shared, so
        // this affects every instance.
        super.release()
        initHost()
    }

    /**
     * Initializes and binds a [VungleAdWrapper] to extract and track
     * player data.
     *
     * @param adView The ad view object.
     * @param mediatorExtraData Extra data from the mediator.
     */
    override fun bindAdPlayer(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adView ?: return
        mediatorExtraData ?: return


        val activityClassNames = featureManager()?.featuresParams?.activityClassNames
        // The plain cast requires a VungleMetaDataExtractor. Any other type or null throws.
        adPlayer = VungleAdWrapper(
            adView = adView,
            vendorPrivacyList = activityClassNames,
            mediatorExtraData = mediatorExtraData,
            format = AdFormat.INTERSTITIAL,
            metaDataExtractor = networkParams().metaDataExtractor as VungleMetaDataExtractor,
            assetLoader = eventDispatcher()
        )
    }

    override fun attachView(adView: Any?) {
        processView(adView)
    }

    override fun onShowActivity(activity: Activity) {
        super.onShowActivity(activity)
        // Polling starts only when the shared host config has dynamicPollerDetails. A found
        // WebView is handed to jsWrapperFlow.
        vungleHost?.dynamicPollerDetails?.let { details ->
            DynamicPoller.startPolling(
                params = DynamicPollerParams(
                    initialDelayMS = details.initialDelayMS,
                    timeoutMS = details.timeoutMS,
                    delayMultiplayer = details.delayMultiplayer,
                    coroutineScope = sdkParams()
                        .coroutineScope,
                    pollerPrefKey = "VungleInterstitialJsonAdNetwork_dmp_pref_key",
                    consumerPrefKey = "VungleInterstitialJsonAdNetwork"
                ),
                objectSupplier = WebViewSupplier(activity),
                callback = { view: WebView? ->
                    jsWrapperFlow.setWebView(view)
                }
            )
        }
    }

    /**
     * Always null, so the WebView reaches jsWrapperFlow only through the poll in onShowActivity.
     */
    override fun findView(view: Any?): Any? = null


    /**
     * A supplier class for obtaining the [WebView] instance used for Vungle interstitial.
     */
    internal class WebViewSupplier(private val activity: Activity) : Function0<WebView> {
        /**
         * Looks up the WebView in the activity passed in at show time.
         */
        override fun invoke(): WebView = WebViewFinder.findWebView(activity)
    }

    companion object {
        /**
         * Shared by all instances. It is loaded when the class initialises and replaced on every
         * release or setHost.
         */
        private var vungleHost: VungleHost? = null

        init {
            initHost()
        }

        internal fun initHost() {
            val config = ConfigManager2.getInstance()
                .getConfig(AdSdk.VUNGLE, AdFormat.INTERSTITIAL)
            // A safe cast, so a null or differently typed config leaves vungleHost null, which
            // turns off polling in onShowActivity.
            setHost(config as? VungleHost)
        }

        fun setHost(host: VungleHost?) {
            vungleHost = host
        }

        /**
         * Runs inside the super constructor arguments, before the instance exists.
         */
        private fun createPlayer(
            adNetworkParams: AdNetworkParams
        ): FeatureManager = FeatureManager(
            FeaturesParams(
                classLoader = adNetworkParams.eventDispatcher,
                context = adNetworkParams.coroutineScope,
                sdkType = AdSdk.VUNGLE,
                activityClassNames = listOf(
                    "com.vungle.ads.internal.ui.VungleActivity",
                ),
                adFormat = AdFormat.INTERSTITIAL,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                videoAdListener = null
            )
        )
    }
}
