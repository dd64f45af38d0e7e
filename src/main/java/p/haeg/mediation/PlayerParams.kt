/*
 * Holds the settings for one media-player extraction: SDK, format, data type, scope, reflection id
 * and optional dynamic polling. Defaults are UNKNOWN data type, PlayerConfigOwner.AD, no stats
 * key, no poller, and dispatchers from Dispatchers.a() and c().
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * reflectionId is the only var, so it is the one field that can change after construction. Other
 * changes need copy().
 */
data class PlayerParams(
    val adSdk: AdSdk,
    val adFormat: AdFormat,
    val adDataType: AdDataType = AdDataType.UNKNOWN,
    val coroutineScope: CoroutineScope,
    var reflectionId: AdObjectType,
    val playerExtractorDispatcher: CoroutineDispatcher = Dispatchers.a(),
    val callbackDispatcher: CoroutineDispatcher = Dispatchers.c(),
    val sharedPrefKeyForStats: String? = null,
    val playerConfigOwner: PlayerConfigOwner = PlayerConfigOwner.AD,
    val dynamicPollerParams: DynamicPollerParams? = null
)
