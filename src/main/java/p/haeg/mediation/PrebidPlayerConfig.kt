/*
 * Wraps the adapter config for the mediator and ad format in adNetworkParams, loading it on
 * construction and again on reload. Player and bid config requests go to that config. When it is
 * null, they get a fresh default RefPlayerConfigBase or MediatorConfig.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

internal class PrebidPlayerConfig(
    val adNetworkParams: AdNetworkParams
) : MedationAdapterConfig {

    private var prebidConfig: MedationAdapterConfig? = null

    init {
        loadPrebidConfig()
    }

    fun reload() {
        loadPrebidConfig()
    }

    fun loadPrebidConfig() {
        // The plain cast throws when the result is null or of another type, and that includes
        // during construction.
        prebidConfig = ConfigManager2.getInstance()
            .getAdNetworkConfig(
                mediationNetwork = adNetworkParams.mediatorExtraData.mediatorSdk,
                adFormat = adNetworkParams.mediatorExtraData.adFormat
            ) as MedationAdapterConfig
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return prebidConfig?.getPlayerConfig(adDataType, playerConfigOwner)
            ?: RefPlayerConfigBase()
    }

    override fun getBidConfig(): MediatorConfig {
        return prebidConfig?.getBidConfig() ?: MediatorConfig()
    }
}
