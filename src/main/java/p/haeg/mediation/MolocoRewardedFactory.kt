/*
 * Builds the rewarded adapter for Moloco ads. It reads the Moloco rewarded config, loads the ad's
 * markup into an HtmlVastAdMarkup module through a weak reference and stores that module in the
 * params. It then returns the VAST adapter when the loaded markup is VAST, and the regular one
 * otherwise.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class MolocoRewardedFactory {

    @Suppress("MemberVisibilityCanBePrivate")
    fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter {
        val sharpSdkConfig =
            SdkConfigRepository.getInstance().getConfig(
                AdSdk.MOLOCO,
                AdFormat.REWARDED
            ) as? MolocoRewardedConfig

        val vastDataModule = HtmlVastAdMarkup(
            mediationSharpSdkConfig = sharpSdkConfig,
            adObjectType = AdObjectType.MOLOCO_REWARDED_DATA
        )

        vastDataModule.loadAd(WeakReference(adNetworkParams.getAd()))
        adNetworkParams.setAdDataModule(vastDataModule)

        // isVastFormat is read after loadAd, so the choice follows the markup that was actually
        // loaded.
        return if (vastDataModule.isVastFormat()) {
            MolocoRewardedVastAdapter(adNetworkParams)
        } else {
            MolocoRewardedAdapter(adNetworkParams)
        }
    }
}
