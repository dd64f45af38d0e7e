package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

/**
 * Base class for player configuration used per ad network.
 * Holds the [RefPlayerConfigBase] config object if found in SDK config.
 */
abstract class PlayerParamsBase(playerParams: PlayerParams) {

    /**
     * Holds configuration for the player, retrieved per ad network, format and data type.
     */
    var playerConfig = RefPlayerConfigBase()

    /**
     * Any lookup failure is logged and swallowed, leaving the default, so playerConfig is never
     * left unset.
     */
    init {
        try {
            val networkConfig = ConfigManager2.getInstance()
                .getConfig(
                    playerParams.adSdk,
                    playerParams.adFormat
                ) as? ConfigBase

            val config = networkConfig?.getPlayerConfig(
                playerParams.adDataType,
                playerParams.playerConfigOwner
            )

            // A missing per-type config keeps the default rather than storing null.
            if (config != null) {
                playerConfig = config
            }
        } catch (e: Exception) {
            Logger3.error(e)
        }
    }
}
