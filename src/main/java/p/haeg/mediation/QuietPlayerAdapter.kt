/*
 * Quiets a player by reflection. AdObjectFactory.callMethod is asked for a target on the player,
 * and if one comes back, the first method on it named setIsQuiet is invoked with true. Nothing
 * happens when the SDK checker is disabled or the player is null.
 */
package p.haeg.mediation

class QuietPlayerAdapter(params: PlayerParams) : PlayerExtractor(params), AudioTrackCallback {

    override fun muteAudioTrack(player: Any?, callback: PlaybackCallback) {

        if (!AdSdkChecker.isEnabled()) return

        player?.let {
            AdObjectFactory.callMethod("setIsQuiet", player, 4)?.let { quietPlayer ->
                try {
                    quietPlayer.javaClass.methods
                        .filter { it.name == "setIsQuiet" }
                        .getOrNull(0)
                        ?.invoke(quietPlayer, true)
                } catch (e: Exception) {
                    // reflection failures are ignored
                }
            }
        }
    }

    override fun release() {
        stopPolling()
    }
}
