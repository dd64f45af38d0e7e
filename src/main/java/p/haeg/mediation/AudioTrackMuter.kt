/*
 * Mutes the AudioTrack behind an ad view by polling for it in the background and setting its
 * volume to zero. muteAudioTrack starts a DynamicPoller: its extractor runs findAudioTrack, and
 * its result handler silences the track and reports back. release cancels the pending poll. The
 * audioTrackMD config value does two jobs: a negative value turns muting off, and the value is
 * also the filter passed to the reflection search.
 */
package p.haeg.mediation

import android.media.AudioTrack
import java.util.concurrent.TimeUnit

open class AudioTrackMuter(private val playerParams: PlayerParams) : PlayerParamsBase(playerParams),
    AudioTrackCallback {
    private var audioTrackTask: DynamicPoller<AudioTrack>? = null


    protected fun <T> onAudioTrackReady(audioTrack: T) {
        //no-op
    }

    override fun muteAudioTrack(view: Any?, callback: PlaybackCallback) {
        // Both cases report at once with a null result, so the caller's callback still fires.
        if (isMutingDisabled() || view == null) {
            callback.onResult(null)
            return
        }
        onViewAttached(view)
        // The timeout is configured in seconds and converted here, so 5 becomes 5000 ms. The
        // poller handle is kept so release can cancel it.
        audioTrackTask = DynamicPoller.create(
            DynamicPollerParams(
                initialDelay = playerConfig.audioTrackInitialDelay,
                timeout = TimeUnit.SECONDS.toMillis(playerConfig.audioTrackTimeout),
                delayMultiplier = playerConfig.audioTrackDelayMultiplayer,
                coroutineScope = playerParams.coroutineScope,
                extractorDispatcher = playerParams.playerExtractorDispatcher,
                callbackDispatcher = playerParams.callbackDispatcher,
                dynamicId = playerParams.sharedPrefKeyForStats,
                sharedPrefKeyForStats = playerParams.sharedPrefKeyForStats
            ),
            {
                findAudioTrack(view)
            },
            {
                onAudioTrackReady(it)
                try {
                    it?.setVolume(0.0f)
                } catch (e: Throwable) {
                    Logger.log(e)
                } finally {
                    // Because this is in finally, the callback fires whether the track was null,
                    // was muted, or setVolume threw.
                    callback.onResult(null)
                }
            }
        )
    }

    protected fun onViewAttached(view: Any?) {
        when (playerParams.reflectionId) {
            AdObjectType.ADCOLONY_BANNER_WEBVIEW -> {
            }

            else -> {
                // no op
            }
        }
    }

    protected fun isMutingDisabled() = playerConfig.audioTrackMD < 0

    protected fun findAudioTrack(view: Any?): AudioTrack? {
         // The AppLovin rewarded JSON type is searched without the deep argument, which leaves the
         // factory's default. Every other type passes the configured deepSearch.
         return if(playerParams.reflectionId == AdObjectType.APPLOVIN_REWARDED_JSON_AUDIO_TRACK){
            AdObjectFactory.create(
                type = playerParams.reflectionId,
                returnType = AudioTrack::class.java,
                requiredClass = view,
                filterBy = playerConfig.audioTrackMD
            )
        } else {
             AdObjectFactory.create(
                 type = playerParams.reflectionId,
                 returnType = AudioTrack::class.java,
                 requiredClass = view,
                 filterBy = playerConfig.audioTrackMD,
                 deep = playerConfig.deepSearch
             )
         }
    }

    override fun release() {
        audioTrackTask?.cancelAll()
        audioTrackTask = null
    }

}
