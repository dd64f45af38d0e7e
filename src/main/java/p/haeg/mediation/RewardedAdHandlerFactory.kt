/*
 * Chooses the IronSource rewarded adapter for an ad. Mediated ads use a generic rewarded extractor
 * on the mediated object, and others use an IronSource extractor with the config and placement_id
 * extra on the raw object. The extractor collects data and is attached to the params. A JSON ad
 * source then selects the JSON adapter, and any other source selects the standard one.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class RewardedAdHandlerFactory {

    fun createAdHandler(
        adNetworkParams: AdNetworkParams
    ): AdNetworkAdapter {
        // The hard cast throws if the IronSource rewarded config is absent or of another type.
        val config = ConfigManager2.getInstance().getConfig(
            AdSdk.IRONSOURCE,
            AdFormat.REWARDED
        ) as IronSourceRewardedConfig
        val extractor: BaseMetaDataExtractor<Any>
        val adObject: Any?

        if (adNetworkParams.isMediated) {
            extractor = AdDataExtractor2(AdFormat.REWARDED)
            adObject = adNetworkParams.mediatedAdObject
        } else {
            extractor = IronSourceRewardedExtractor(
                config,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.getExtra("placement_id")
            )
            adObject = adNetworkParams.adObject

        }

        extractor.collectData(WeakReference(adObject))
        adNetworkParams.attachMetaDataExtractor(extractor)

        // The adapter type is chosen after collectData has run on the chosen ad object.
        if (extractor.adSource == AdDataType.JSON) {
            return IronSourceRewardedJsonAdapter(adNetworkParams)
        }
        return IronSourceRewardedAdapter(adNetworkParams)
    }
}
