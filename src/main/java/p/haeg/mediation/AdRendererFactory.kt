/*
 * Picks a Prebid interstitial adapter and the ad object types it should track for one ad request.
 * createRenderer registers a PrebidExtraIdResolver on the params and hands it the Prebid object
 * from PrebidHelper when one exists. The resolver's ad data type then selects MRAID or VAST
 * components, keyed by mediator SDK, and its video flag selects between the two adapter classes.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class AdRendererFactory {

    fun createRenderer(adNetworkParams: AdNetworkParams): AdNetworkAdapter {
        val extractor = PrebidExtraIdResolver(adNetworkParams)
        adNetworkParams.registerExtractor(extractor)
        PrebidHelper.instance.resolvePrebid(adNetworkParams)?.also {
            // The Prebid object is wrapped in a WeakReference, so the resolver does not keep it
            // alive; when resolvePrebid returns null this call is skipped entirely.
            extractor.findPrebidExtra(WeakReference<Any>(it))
        }
        // Components are resolved before the adapter is chosen, so both adapter classes receive
        // the same set for a given data type.
        val components = resolveComponents(adNetworkParams, extractor.adDataType)
        return if (extractor.isVideoAd()) {
            PrebidInterstitialAdapter2(adNetworkParams, components)
        } else {
            PrebidInterstitialNetwork(adNetworkParams, components)
        }
    }

    fun resolveComponents(adNetworkParams: AdNetworkParams, adType: AdDataType?): RendererComponents {
        return when (adType) {
            AdDataType.MRAID -> {
                mraidComponents(adNetworkParams)
            }

            AdDataType.VAST -> {
                vastComponents(adNetworkParams)
            }

            else -> {
                // A null or unrecognised data type yields a default RendererComponents, as an
                // unsupported mediator does below.
                RendererComponents()
            }
        }
    }

    fun mraidComponents(adNetworkParams: AdNetworkParams) =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> RendererComponents(
                AdObjectType.PREBID_MAX_INTERSTITIAL_MRAID_WEBVIEW,
                AdObjectType.PREBID_MAX_INTERSTITIAL_MRAID_DIALOG,
            )

            AdSdk.ADMOB -> RendererComponents(
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_MRAID_WEBVIEW,
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_MRAID_DIALOG,
            )

            else -> RendererComponents()
        }

    /**
     * Only MAX and ADMOB get dedicated types; VAST adds an ExoPlayer type to the WebView and
     * dialog pair that MRAID uses.
     */
    fun vastComponents(adNetworkParams: AdNetworkParams) =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> RendererComponents(
                AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_WEBVIEW,
                AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_DIALOG,
                AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_EXOPLAYER,
            )

            AdSdk.ADMOB -> RendererComponents(
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_WEBVIEW,
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_DIALOG,
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_EXOPLAYER,
            )

            else -> RendererComponents()
        }
}
