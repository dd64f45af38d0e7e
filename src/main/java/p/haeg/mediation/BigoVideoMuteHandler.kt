/*
 * Mutes the video of a Bigo ad and reports whether it had been playing with sound. observeVideo
 * checks that the SDK and the MediaView class exist, then has the PlayerExtractor base find a
 * MediaView inside the ad object asynchronously. It mutes that view's VideoController and sends
 * one PlaybackEvent to the callback. release calls stopPolling.
 */
package p.haeg.mediation

import sg.bigo.ads.api.MediaView
import sg.bigo.ads.api.VideoController

internal class BigoVideoMuteHandler(playerParams: PlayerParams) : PlayerExtractor(playerParams), AudioTrackCallback {

    override fun release() {
        stopPolling()
    }

    fun isSupported(adObject: Any?): Boolean {
        if (AdSdkChecker.isAvailable().not()) return false
        if (ClassUtils.isClassPresent("sg.bigo.ads.api.MediaView").not()) return false
        return true
    }

    override fun observeVideo(adObject: Any?, callback: PlaybackCallback) {
        if (!isSupported(adObject)) return
        val adObject = adObject ?: return
        extractPlayerAsync<MediaView>(
            MediaView::class.java,
            adObject
        ) { mediaView ->

            if (ClassUtils.isClassPresent("sg.bigo.ads.api.VideoController") && mediaView != null) {
                mediaView.videoController?.let { reportMuteState(it, callback) }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun muteAndGetState(player: VideoController): PlaybackState {
        // The reported state is the one before muting: UnMuted means the player had sound and has
        // just been muted, while an already muted player is left alone.
        return if (player.isMuted.not()){
            player.mute(true)
            PlaybackState.UnMuted
        } else {
            PlaybackState.Muted
        }
    }

    private fun reportMuteState(player: VideoController, callback: PlaybackCallback) {
        deliverState(callback, muteAndGetState(player))
    }

    private fun deliverState(callback: PlaybackCallback, playbackState: PlaybackState){
        callback.onPlaybackEvent(
            PlaybackEvent(
                playbackState,
                true,
                0L
            )
        )
    }
}
