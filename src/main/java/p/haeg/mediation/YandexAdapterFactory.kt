/*
 * Builds the adapter for Yandex rewarded ads. A YandexRewardedAdapter2 built from the Yandex
 * rewarded config loads the ad object and is stored in the params as networkAdapter. Its
 * isJsonMode then selects RewardedAudioAdapter or YandexRewardedAdapter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class YandexAdapterFactory {

    fun createAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkAdapter {

        val config = ConfigManager.getInstance().getAdapterConfig(
            AdSdk.YANDEX,
            AdFormat.REWARDED
        ) as? AdAdapterConfig
        return YandexRewardedAdapter2(config).apply {
            loadAd(WeakReference(adNetworkParams.adObject))
            adNetworkParams.networkAdapter = this
        }.let {
            // The returned adapter is a different object from the one stored in networkAdapter.
            if (it.isJsonMode) {
                RewardedAudioAdapter(adNetworkParams)
            } else {
                YandexRewardedAdapter(adNetworkParams)
            }
        }

    }

}
