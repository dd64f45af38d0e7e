/*
 * Watches an ad's video player through an AudioTrackCallback and, when the player reports unmuted
 * playback, sends one report built from the params event and the player's data. The listeners
 * registered in fillEventsData drive it: params go into one state flow, the player is attached on
 * the player-data event, and its playback info goes into a second flow. collectDataFromFlows
 * combines the two flows so the report goes out once both hold values, and then everything is
 * released. Blocked, closed, muted, missing and failing cases end in finishPlayback.
 */
package p.haeg.mediation

import android.net.Uri
import com.mibefen.sdk.engine.AdBlockReason
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class PlayerMuterEventsWrapper(
    private val scope: CoroutineScope,
    private var eventBus: EventBus2?,
    private var playerMuter: AudioTrackCallback?,
) : FeatureAd(),
    EventsFeature {

    private val eventsData: MutableList<EventListener<*>> = mutableListOf()
    private var paramsFlow: MutableStateFlow<Params?>? = MutableStateFlow(null)
    private var playerInfoFlow: MutableStateFlow<PlaybackEvent?>? = MutableStateFlow(null)
    private var job: Job? = null

    /**
     * An exception during the combined collection is logged and tears the feature down.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        exception.logError()
        finishPlayback()
    }

    /**
     * releaseResources nulls every field it touches, so a second call finds nothing left to
     * release.
     */
    fun finishPlayback() {
        releaseResources()
        finish()
    }

    fun getEventBus(): EventBus2? = eventBus

    fun onPlayerDataReady(ad: Any?) {
        if (ad == null) {
            finishPlayback()
            return
        }

        // If playerMuter is null or attachPlayer returns null, playback finishes at once.
        playerMuter?.attachPlayer(ad, object : PlaybackCallback {
            override fun onPlaybackInfo(playerInfo: PlaybackEvent?) {
                playerInfo ?: kotlin.run {
                    finishPlayback()
                    return
                }
                // The duration is posted before the state check, so a muted player still reports
                // it.
                getEventBus()?.post(AdEvent.ON_PLAYER_DURATION_READY, playerInfo.getDuration())
                if (playerInfo.getPlaybackState() == PlaybackState.UnMuted) {
                    // Collection starts before the info is stored, so the combined flow sees the
                    // new value.
                    collectDataFromFlows()
                    playerInfoFlow?.value = playerInfo
                } else {
                    finishPlayback()
                }
            }
        }) ?: kotlin.run {
            finishPlayback()
        }

    }

    /**
     * combine waits until each flow has emitted, and a StateFlow emits its current value at once.
     * The block can therefore run with null params, return, and wait until onParamsReady sets a
     * value.
     */
    private fun collectDataFromFlows() {
        playerInfoFlow?.let { playerInfo ->
            paramsFlow?.let { params ->
                job = params.combine(playerInfo) { params, player ->
                    if (params == null) {
                        return@combine
                    }
                    player?.let {
                        // A player URL with a scheme other than file replaces the one in params. A
                        // null URL, a URL without a scheme, or a file: URL leaves params as they
                        // were.
                        if (it.getVideoUrl().isNotFileUrl()) {
                            params.setVideoUrl(it.getVideoUrl())
                        }
                    }
                    // Report, teardown and cancel run on the first emission that has params, so
                    // only one report is sent.
                    sendReport(params)
                    finishPlayback()
                    job?.cancel()
                }.launchIn(scope + exceptionHandler)
            } ?: finishPlayback()
        } ?: finishPlayback()
    }

    fun sendReport(params: Params) {
        // The request is launched in the outer scope on Dispatchers.Default, so cancelling job
        // does not stop it.
        scope.launch(Dispatchers.Default) {
            RequestDispatcher.fetchEndPoint(TagUpdateEvent(params))
        }
    }

    fun String?.isNotFileUrl(): Boolean {
        this?.let {
            val uri: Uri? = Uri.parse(this)
            uri?.scheme?.let { scheme -> return scheme != "file" }
        } ?: kotlin.run {
            return false
        }
    }

    override fun create(onDoneCallback: () -> Unit): FeatureAd? {
        // Returns null, so no feature is created, when AdCore is already initialized, the SDK
        // check fails or no muter was given.
        if (AdCore.isInitialized() || !AdSdkChecker.isAvailable() || playerMuter == null) return null
        super.create(onDoneCallback)
        return this
    }

    override fun fillEventsData() {
        eventsData.add(EventListener<Any?>(AdEvent.ON_AD_PLAYER_DATA_READY, ::onPlayerDataReady))
        eventsData.add(EventListener<Params>(AdEvent.ON_PARAMS_READY, ::onParamsReady))
        eventsData.add(EventListener<Array<AdBlockReason>>(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
        eventsData.add(EventListener<Any?>(AdEvent.ON_AD_CLOSED, ::onAdClosed))
    }

    override fun getEventsData(): MutableList<EventListener<*>> {
        return eventsData
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>) {
        finishPlayback()
    }

    private fun onAdClosed(any: Any?) {
        finishPlayback()
    }

    private fun onParamsReady(params: Params) {
        paramsFlow?.value = params
    }

    /**
     * With the flows nulled, later onParamsReady calls and player info updates do nothing.
     */
    override fun releaseResources() {
        job?.cancel()
        job = null
        playerMuter?.release()
        playerMuter = null
        paramsFlow = null
        playerInfoFlow = null
        eventBus = null
    }
}
