/*
 * Verifies banner ads from AdSdk.PANGLE by handling them as native banners. The init block loads
 * PangleBannerConfig and calls setupAd, and onAdViewReady builds a NativeAdController from that
 * config. When the rendered view is a PAGBannerAd, onAdRendered pulls a WebView out of its banner
 * view and hands it to SyncStatus. getJsonData returns the controller's ad data. Player data is
 * posted after load only when the controller reports a unified video ad.
 */
package p.haeg.mediation

import android.webkit.WebView

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

import kotlinx.coroutines.Y

import org.json.JSONObject

internal class PangleBannerAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter2(adNetworkParams, createParams(adNetworkParams)) {

    /**
     * While this is null, onAdViewReady sets nativeAdController to null.
     */
    private var bannerConfig: PangleBannerConfig? = null

    init {
        loadBannerConfig()
        setupAd(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    private fun loadBannerConfig() {
        // The hard as cast throws when the stored config is null or of another type, so a call
        // that completes always leaves bannerConfig non-null.
        this.bannerConfig =
            ConfigManager2.getInstance()
                .getConfig(AdSdk.PANGLE, AdFormat.BANNER) as PangleBannerConfig
    }


    override fun onAdViewReady(adView: Any?, mediatorExtraData: MediatorExtraData?) {

        val extraData = mediatorExtraData ?: return

        // When bannerConfig is null, this assigns null and drops any earlier controller.
        this.nativeAdController = bannerConfig?.let {
            NativeAdController(
                mediatorExtraData = extraData,
                adFormatType = AdFormatType.NATIVE_BANNER_AD,
                adFormat = AdFormat.BANNER,
                adFormatConfigHolder = NativeBannerConfigHolder(it),
                null,
                eventBus = eventBus
            )
        }
    }

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        // Reloads the config after teardown, so the next onAdViewReady builds its controller from
        // the config stored at that moment.
        loadBannerConfig()
    }

    private fun isUnifiedVideoAd(): Boolean {
        // Returns false whenever nativeAdController is null.
        return nativeAdController?.adFormatType == AdFormatType.UNIFIED_NATIVE_AD_WITH_VIDEO
    }

    /**
     * The data argument is not read. The listener gets the controller's format type before the
     * data is returned, and a payload that is not a JSONObject becomes null.
     */
    override fun getJsonData(data: Any): JSONObject? {
        nativeAdController?.adFormatType?.let {
            adTypeListener?.setAdListener(it)
        }
        return nativeAdController?.adData?.getData() as? JSONObject?
    }

    override fun onAdRendered(view: Any?, adContent: String?): Any? {
        // The same view is returned in every non-null case; only the WebView extraction depends on
        // the class check and the cast.
        return view?.let {
            if (ClassUtils.classExists("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
                val bannerAd = view as? PAGBannerAd
                bannerAd?.let {
                    // A null jsonMD is passed through when bannerConfig is missing, and
                    // SyncStatus.update receives whatever the factory returns, null included.
                    val webView: WebView? = AdObjectFactory.createObject(
                        AdObjectType.PANGLE_JSON_BANNER_WEBVIEW,
                        WebView::class.java,
                        bannerAd.bannerView,
                        bannerConfig?.details?.jsonMD
                    )
                    SyncStatus.update(webView)
                }
                view
            } else {
                view
            }
        }
    }

    override fun getAdViewFromNative(view: Any?): Any? {
        return null
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        when {
            isUnifiedVideoAd() -> {
                eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
            }
        }
    }

    private companion object {

        /**
         * Passes an empty activity list, where MolocoRewardedAdapter passes its SDK's activity
         * classes.
         */
        private fun createParams(adNetworkParams: AdNetworkParams): FeatureManager {
            return FeatureManager(
                FeatureManagerParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.coroutineScope,
                    AdSdk.PANGLE,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    createPlayerConfig(adNetworkParams)
                )
            )
        }

        /**
         * Passes null where MolocoRewardedAdapter passes a preference key.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): PangleBannerPlayerConfig {
            return PangleBannerPlayerConfig(
                PlayerConfigParams(
                    AdSdk.PANGLE,
                    AdFormat.BANNER,
                    AdContentType.JSON,
                    adNetworkParams.coroutineScope,
                    AdObjectType.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                    Y.a(),
                    Y.c(),
                    null,
                    PlayerConfigOwner.AD
                )
            )
        }
    }
}
