/*
 * Runs blockFunction on the current player data whenever the ad is blocked. Two event-bus
 * listeners store the latest player data and block reasons in StateFlows. A collector on
 * params.coroutineScope combines the two flows and calls blockFunction whenever the reasons are
 * non-empty, so it runs again if new player data arrives after a block. release cancels the
 * collector and removes the listeners.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn

class PlayerController(
    private val eventBus: EventBus2,
    private val params: PlayerParams,
    private val blockFunction: (Any?) -> Unit
) {

    private var collectorJob: Job? = null
    /**
     * These are kept so that release can unsubscribe the same listener instances.
     */
    private val listeners = mutableListOf<EventListener<*>>()

    private val playerDataFlow = MutableStateFlow<Any?>(null)
    private val blockedFlow = MutableStateFlow<Array<AdBlockReason>?>(null)

    init {
        subscribeEvents()
        startCollector()
    }

    private fun subscribeEvents() {
        listeners.add(EventListener<Any>(AdEvent.ON_AD_PLAYER_DATA_READY, ::onPlayerDataReady))

        listeners.add(EventListener<Array<AdBlockReason>>(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))

        eventBus.subscribeList(listeners)
    }

    private fun onPlayerDataReady(data: Any?) {
        playerDataFlow.value = data
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>) {
        blockedFlow.value = reasons
    }

    private fun startCollector() {
        collectorJob = combine(playerDataFlow, blockedFlow) { player, reasons ->
            if (reasons?.isNotEmpty() == true) {
                blockFunction(player)
            }
            reasons
        }.launchIn(params.coroutineScope)
    }

    fun release() {
        collectorJob?.cancel()
        collectorJob = null
        eventBus.unsubscribeList(listeners)
        listeners.clear()
    }
}
