package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.PlayerErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The members of the first commit's MediaPlaybackService.kt that the merge with
 * MediaPlaybackService.2.kt (now MediaPlaybackService.kt) left out, kept as they were. Left out of
 * the build: they call members that exist nowhere (stateUpdater, sessionInfo, playableLoader, ...).
 */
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
