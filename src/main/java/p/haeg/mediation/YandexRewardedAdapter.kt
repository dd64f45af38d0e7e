/*
 * Supplies the ad object for Yandex rewarded handling. For ADMOB, GAM, MAX, ADMOST and GRAVITE
 * mediators, it searches the mediator's ad object by reflection for a RewardedAd. For any other
 * mediator, it uses the ad object as given.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.rewarded.RewardedAd

internal class YandexRewardedAdapter(
    override val params: AdNetworkParams,
) : BaseAdNetworkHandler() {

    override val networkAdapterCallback: AdNetworkAdapter?
        get() = YandexAdapterFactory().createAdNetwork(params)

    override val baseListener = null

    override val adObject: Any?
        get() = when (params.getMediatorExtraData().getMediatorSdk()) {
            AdSdk.ADMOB, AdSdk.GAM,
            AdSdk.MAX -> loadYandexRewardedAd()
            AdSdk.ADMOST, AdSdk.GRAVITE -> loadYandexRewardedAd()
            else -> params.getAdObject()
        }

    private fun loadYandexRewardedAd(): Any? {
        if (!ClassUtils.isClassAvailable("com.yandex.mobile.ads.rewarded.RewardedAd")) {
            return null
        }

        val metadata = ConfigManager.getInstance()
            .getConfig(AdSdk.YANDEX, AdFormat.REWARDED) as AdAdapterConfig

        // When the reflective search returns null, the raw mediator ad object is used instead.
        return ReflectionFinder.findAdObjectTyped(
            AdObjectType.YANDEX_REWARDED_OBJECT,
            RewardedAd::class.java,
            params.getAdObject(),
            metadata.getDetails().getMd()
        ) ?: params.getAdObject()
    }

}
