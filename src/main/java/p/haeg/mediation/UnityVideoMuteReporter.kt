/*
 * Finds the Unity ads video player inside an activity, mutes it if it is audible, and reports to
 * the callback whether it was already muted, together with the player's duration. Nothing is
 * reported when the ad SDK is disabled, the player class is absent, the object is not an Activity,
 * or no player view is found.
 */
package p.haeg.mediation

import android.app.Activity
import com.unity3d.services.ads.video.VideoPlayerView

class UnityVideoMuteReporter(playerParams: PlayerParams) : PlayerParamsBase(playerParams),
    PlaybackReporter {

    override fun reportPlaybackState(
        adObject: Any?,
        listener: PlaybackCallback
    ) {
        if (SdkState.isAdSdkEnabled() &&
            ClassUtils.isAvailable("com.unity3d.services.ads.video.VideoPlayerView")
        ) {
            val activity = adObject as? Activity ?: return
            val player = activity.findViewOfType(
                arrayOf("com.unity3d.services.ads.video.VideoPlayerView")
            ) as? VideoPlayerView ?: return
            sendState(listener, muteVideo(player), player.duration)
        }
    }

    override fun reset() = Unit

    // Mutes the player if it is not muted yet and reports the state it had before
    fun muteVideo(player: VideoPlayerView): PlaybackState {
        // Only an exact volume of 0 counts as muted. A volume of 0.1, for example, is set to 0 and
        // reported as UnMuted.
        return if (player.volume == 0F) {
            PlaybackState.Muted
        } else {
            player.volume = 0F
            PlaybackState.UnMuted
        }
    }

    fun sendState(
        listener: PlaybackCallback,
        playbackState: PlaybackState,
        maxDuration: Long
    ) {
        // Every event sent from here is marked valid for reporting.
        listener.onPlaybackEvent(
            PlaybackEvent(
                state = playbackState,
                isValidForReporting = true,
                maxDuration = maxDuration
            )
        )
    }
}
