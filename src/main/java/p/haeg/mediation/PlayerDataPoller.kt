/*
 * Builds a player-related object from the given activity and publishes it on the event bus.
 * Calling onActivityReady with a non-null activity starts a DynamicPoller, whose timing comes from
 * the dynamic poller config. That poller uses loadPlayerData to produce each payload. The callback
 * forwards results to eventBus, and stopPolling cancels the poller and releases it.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.TextureView
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class PlayerDataPoller(
    private var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails?,
    private val exoplayerMD: RefGenericConfigAdNetworksDetails?,
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus2,
) {

    /**
     * Holds the poller created by the latest startPolling, so stopPolling can cancel it.
     */
    private var activeLoader: DynamicPoller<*>? = null

    fun onActivityReady(activity: Activity?) {
        activity?.let { startPolling(it) }
    }

    fun stopPolling() {
        activeLoader?.cancelAll()
        activeLoader = null
    }

    /**
     * Any exception from AdObjectFactory is logged and turned into null, so the poller's callback
     * sees null instead of a thrown error.
     */
    private fun loadPlayerData(activity: Activity): Any? {
        return try {
            AdObjectFactory.create<Any?>(
                type = TextureView.SurfaceTextureListener::class.java,
                activity = activity,
                genericId = exoplayerMD?.md
            )
        } catch (e: Exception) {
            Logger3.log(e)
            null
        }
    }

    private fun startPolling(activity: Activity) {
        // With no poller config, nothing starts and activeLoader keeps its previous value.
        val pollerConfig = exoplayerDynamicPoller ?: return

        activeLoader = DynamicPoller.create(
            params = DynamicPollerParams(
                initialDelay = pollerConfig.initialDelayMS,
                timeout = pollerConfig.timeoutMS,
                delayMultiplayer = pollerConfig.delayMultiplayer,
                coroutineScope = coroutineScope,
                successDispatcher = Dispatchers.Default,
                failureDispatcher = Dispatchers.Default,
                jobKey = "G_javaClass_${pollerConfig.hashCode()}_exoplayer",
                jobDescription = "Admob_GAM_Exoplayer",
            ),
            payloadProvider = {
                loadPlayerData(activity)
            },
            callback = { playerData ->
                if (playerData != null) {
                    // A null payload posts no event.
                    eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, playerData)
                }
            },
        )
    }
}
