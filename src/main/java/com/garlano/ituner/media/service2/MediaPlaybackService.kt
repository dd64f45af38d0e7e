package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusRequester.FocusLossType
import com.garlano.ituner.media.service2.state.PlayerErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MediaPlaybackService() {

    /**
     * Player and network values are read on the calling thread before the launch, so the published
     * state reflects this moment, not when the state dispatcher runs.
     */
    private fun CoroutineScope.collectPlaybackStatus(isBuffering: Boolean, accept: Boolean) {
        val isPlaying = player.isPlaying
        val position = player.currentPosition
        val duration = player.duration
        val isNetworkConnected = networkMonitor.isConnected()

        launch(stateDispatcher()) {
            // Buffering outranks playing, so a player that reports playing while buffering is
            // shown as CONNECTING.
            val state = when {
                isBuffering -> PlayerState.CONNECTING
                isPlaying -> PlayerState.PLAYING
                else -> PlayerState.PAUSED
            }
            stateUpdater.publish(
                state,
                position,
                sessionInfo.playbackInfo(),
                sessionInfo.playbackExtras(),
                currentItem,
                accept,
                duration,
                null,
                errorState = PlayerErrorState.NONE,
                isNetworkConnected = if (isPlaying) true else isNetworkConnected
            )
        }
    }

    private suspend fun CoroutineScope.resolveCurrentItem() {
        val current = currentItem

        // With no item there is nothing to load; IDLE is published with zero position and
        // duration, and nothing is reset.
        if (current == null) {
            launch(stateDispatcher()) {
                stateUpdater.publish(
                    PlayerState.IDLE,
                    0,
                    sessionInfo.playbackInfo(),
                    sessionInfo.playbackExtras(),
                    currentItem,
                    false,
                    0,
                    null,
                    errorState = PlayerErrorState.NONE,
                    isNetworkConnected = false
                )
            }
            return
        }

        // Loader and resolving flag are cleared before either branch starts a new load.
        playableLoader.reset()
        setResolving(false)

        when (currentItem) {
            is Radio -> {
                // The old stream is released before waiting, so a radio always reconnects from
                // scratch.
                releaseStream()
                awaitPlayableItem()
            }
            is PodcastEpisode -> {
                val mapping = sessionInfo.sessionMapping()
                // An existing session mapping takes priority over starting the episode again.
                if (mapping != null) {
                    playSession(mapping, null, null)
                } else {
                    playCurrentEpisode()
                }
            }
        }
    }

    private suspend fun loadCurrentStation(uri: String, contentType: Int, duration: Int) {
        playableLoader.load(uri, contentType, duration)
        awaitPlayableItem()
    }

    private fun publishNetworkError(current: MediaObject, accept: Boolean) {
        stateUpdater.publish(
            PlayerState.ERROR,
            0,
            sessionInfo.playbackInfo(),
            sessionInfo.playbackExtras(),
            current,
            accept,
            0,
            null,
            errorState = PlayerErrorState.NETWORK_UNREACHABLE,
            isNetworkConnected = false
        )
    }

    inner class AudioFocusCallback : com.garlano.ituner.media.service2.AudioFocusCallback {
        /**
         * Only a loss during playback records the loss type, sets resume-after-focus and releases
         * the stream; a paused player just clears the awaiting flag.
         */
        override fun OnFocusLost(focusLossType: FocusLossType) {
            val isPlaying = player.isPlaying
            FirebaseCrashlytics.getInstance().log("onFocusLost $focusLossType    check isPlaying=$isPlaying")
            val request = player.isPlaying
            if (request) {
                setLastFocusLossType(focusLossType)
                when (focusLossType) {
                    // Ducking lowers the volume to 0.2 and keeps playing; metadata is still
                    // accepted.
                    FocusLossType.SHORT_CAN_DUCK -> {
                        player.volume = 0.2f
                    }
                    FocusLossType.SHORT, FocusLossType.PERMANENT -> {
                        FirebaseCrashlytics.getInstance().log("setting acceptMetadata false (ON FOCUS LOST)")
                        // Metadata is refused before pausing, and is accepted again only when
                        // focus returns after SHORT or PERMANENT.
                        accept.set(false)
                        player.pause()
                    }
                    else -> {}
                }
                setResumeAfterFocus(true)
            }
            if (request) {
                releaseStream()
            }
            setAwaitingFocus(false)
        }

        override fun OnFocusRegained(focusLossType: FocusLossType, isFocusRequestedAgain: Boolean) {
            // A regain without a new focus request changes nothing, not even the ducked volume.
            if (!isFocusRequestedAgain) return

            when (focusLossType) {
                FocusLossType.SHORT, FocusLossType.PERMANENT -> {
                    FirebaseCrashlytics.getInstance().log("set acceptMetadata true (ON FOCUS GAIN)")
                    accept.set(true)
                    resumeStateAfterFocusAcquired()
                }
                FocusLossType.SHORT_CAN_DUCK -> {
                    restoreVolumeAndPlay(false)
                }
                else -> {}
            }
        }

        private fun resumeStateAfterFocusAcquired() {
            // Playback resumes only if resumeOnFocusGain(false) allows it; otherwise an idle item
            // restarts through the player mutex.
            if (resumeOnFocusGain(false)) {
                stateUpdater.resume()
                restoreVolumeAndPlay(true)
            } else if (currentItem != null && !resumeStateUpdaterIfPlaying()) {
                //Start another station from the top
                playNewStation = true
                playerMutex.acquireToken()
            }
        }

        private fun restoreVolumeAndPlay(play: Boolean) {
            // Full volume is restored first, so a ducked level never carries into resumed
            // playback.
            player.volume = 1.0f
            if (play) player.play()
        }
    }

    private fun publishPausedOrPlayingState(isPlaying: Boolean, position: Long, acceptMetadata: Boolean, duration: Long, isNetworkConnected: Boolean) {
        stateUpdater.publish(
            if (isPlaying) PlayerState.PLAYING else PlayerState.PAUSED,
            position,
            sessionInfo.playbackInfo(),
            sessionInfo.playbackExtras(),
            currentItem,
            acceptMetadata,
            duration,
            null,
            errorState = PlayerErrorState.NONE,
            isNetworkConnected = if (isPlaying) true else isNetworkConnected)
    }

    private fun publishStateAndResume(isPlaying: Boolean, position: Long, acceptMetadata: Boolean, duration: Long) {
        stateUpdater.publish(
            if (isPlaying) PlayerState.PLAYING else PlayerState.PAUSED,
            position,
            sessionInfo.playbackInfo(),
            sessionInfo.playbackExtras(),
            currentItem,
            acceptMetadata,
            duration,
            null,
            errorState = PlayerErrorState.NONE,
            isNetworkConnected = networkMonitor.isConnected()
        )

        // Updates resume only while playing; unlike the snapshot paths, connectivity here is read
        // at publish time.
        if (isPlaying) stateUpdater.resume()
    }

    private fun CoroutineScope.collectPlaybackPosition(isPlaying: Boolean, accept: Boolean) {
        val position = player.currentPosition
        val duration = player.duration
        val isNetworkConnected = networkMonitor.isConnected()

        launch(stateDispatcher()) {
            publishPausedOrPlayingState(isPlaying, position, accept, duration, isNetworkConnected)
        }
    }

    private fun removeCurrentItem(accept: Boolean, current: MediaObject) {
        // History and recently played change only while metadata is accepted; the loader is always
        // finished.
        if (accept) {
            historyStore.add(current)
            recentlyPlayedStore.remove(current)
            removeFromCurrent(current)
        }
        playableLoader.finish()
    }
}
