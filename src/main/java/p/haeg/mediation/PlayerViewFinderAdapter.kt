/*
 * Mutes a player found inside an Activity. The view matching the configured package keys is looked
 * up, and its first child is passed to the parent muteAudioTrack. Input that is not an Activity is
 * ignored.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup

class PlayerViewFinderAdapter(
    params: PlayerParams,
) : AudioTrackMuter(params) {

    override fun muteAudioTrack(player: Any?, callback: PlaybackCallback) {
        val act = if (player is Activity) player else null
        act?.let {
            val playerView = ViewFinder.findView(it, params.playerViewPackageKeys.toTypedArray())
            (playerView as? ViewGroup)?.getChildAt(0)?.let {
                super.muteAudioTrack(it, callback)
            }
        }
    }
}
