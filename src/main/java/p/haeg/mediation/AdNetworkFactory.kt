/*
 * Picks an extractor: AdMarkupParser when markup exists, otherwise SdkDataExtractor for the
 * mediator SDK. It runs the extractor over the markup or view and maps the detected source to a
 * handler. The extractor stays in adHandler, so getDataKey, isDone and release act on the one from
 * the last createHandler.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdNetworkFactory : AdNetworkFactory3 {

    private var adHandler: BaseMetaDataExtractor<Any>? = null

    override fun createHandler(adNetworkParams: AdNetworkParams): AdNetworkAdapter? {

        adHandler = if (adNetworkParams.hasAdMarkup()) AdMarkupParser(AdFormat.INTERSTITIAL)
        else SdkDataExtractor(adNetworkParams.getMediatorExtraData().mediatorSdk)

        adHandler?.parseAdView(WeakReference(if (adNetworkParams.hasAdMarkup()) adNetworkParams.getAdMarkup() else adNetworkParams.getView()))

        // A bidding extractor yields no handler and is not attached to the params.
        if (isDone()) return null

        adNetworkParams.setAdHandler(adHandler)

        return when (adHandler?.getAdSource()) {
            AdDataType.MRAID,
            AdDataType.UNKNOWN -> MraidAdNetworkHandler(adNetworkParams)
            AdDataType.VAST -> UnityInterstitialAdapter(adNetworkParams)
            AdDataType.JSON -> JsonAdNetworkHandler(adNetworkParams)
            null -> null
        }
    }

    override fun getDataKey(): String? {
        return adHandler?.getPlacement()
    }

    override fun isDone(): Boolean {
        return adHandler?.isBidding() ?: false
    }

    override fun release() {
        adHandler?.release()
        adHandler = null
    }

}
