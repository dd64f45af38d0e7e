/*
 * Keeps the current playable, its source tag and the current wrapper, and writes play history from
 * the player events it receives. onStationLoaded must come first, since every other event returns
 * early or does nothing without a playable. onItemChanged supplies the wrapper that success
 * records and most error records need. Radio playables go to HistoryItem records guarded by the
 * wrapper's own checks, and podcast episodes go to Episode records.
 */
package com.garlano.ituner.media.service2.dependencies.quality

import com.garlano.ituner.BaseApplication
import com.garlano.mytuner.dataprovider.db.objects.Episode
import com.garlano.mytuner.dataprovider.db.objects.HistoryItem
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.PlayableWrapper
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import timber.log.Timber

import java.util.Date

/**
 * Records play history for the current playable and its wrapper:
 * - [onPause] with an active wrapper → successful history / podcast play record
 * - [onStart], [onError], [onComplete] → unsuccessful history / podcast play record,
 *   only while the network is connected
 */
internal class PlaybackTracker : PlaybackListener {

    private var playable: MediaObject? = null
    private var sourceTag: String? = null
    private var wrapper: PlayableWrapper? = null

    // ── PlaybackListener callbacks ────────────────────────────────────────────

    override fun onStart() {
        Timber.d("playable parse error - playable=$playable")
        // Passes no wrapper, so for a Radio nothing is recorded here. Only a PodcastEpisode gets
        // an unplayed-episode row.
        playable?.let { reportError(it, null, "The radio could not play") }
    }

    override fun onItemChanged(wrapper: PlayableWrapper) {
        Timber.d("wrapper begin - playable=$playable  wrapper=${wrapper}")
        this.wrapper = wrapper
        wrapper.recordBegin()
    }

    override fun onStationLoaded(playable: MediaObject, sourceTag: String?) {
        Timber.d("playable begin - playable=${playable}")
        this.playable = playable
        this.sourceTag = sourceTag
        // Clearing the wrapper keeps events for the new playable from being attached to the
        // previous item's wrapper until onItemChanged sets a new one.
        this.wrapper = null
        playable.initCreatedAt()
    }

    override fun onPause() {
        Timber.d("playable end - playable=${playable}  wrapper=${wrapper}")
        val p = playable ?: return
        val w = wrapper ?: return
        val dao = BaseApplication.getInstance().daoSession
        when (p) {
            is Radio -> if (w.shouldRecordSuccess()) {
                HistoryItem.insertSuccessfulHistory(w, dao, sourceTag ?: "")
            }
            is PodcastEpisode -> {
                // Listen time is in milliseconds from the episode's play start to now. For
                // example, a start 90000 ms before the call gives 90000.
                val listenTime = Date().time - p.getPlayStartDate().time
                Episode.insertPlayedEpisode(p, dao, listenTime)
            }
        }
    }

    override fun onResume() {
        Timber.d("wrapper has metadata - playable=${playable}  wrapper=${wrapper}")
        wrapper?.setHasMetadata(true)
    }

    override fun onStop() {
        Timber.d("wrapper prepared - playable=${playable}  wrapper=${wrapper}")
        val p = playable ?: return
        val w = wrapper ?: return
        // For a Radio the wrapper is marked prepared and that moment is recorded. For a
        // PodcastEpisode only the episode's update time is set, and other playable types are
        // ignored.
        when (p) {
            is Radio -> {
                w.setPrepared(true)
                w.recordPrepared()
            }
            is PodcastEpisode -> p.initUpdatedAt()
        }
    }

    override fun onError(playerTag: String, type: Int, code: Int) {
        Timber.d("player error - playable=${playable}  wrapper=${wrapper}")
        playable?.let { p -> wrapper?.let { reportError(p, it, "Player error (tag=$playerTag  type=$type  code=$code)") } }
    }

    override fun onComplete() {
        Timber.d("wrapper error - playable=${playable}  wrapper=${wrapper}")
        playable?.let { p -> wrapper?.let { w -> reportError(p, w, "The stream could not play") } }
    }

    // ── Internal helper ───────────────────────────────────────────────────────

    private fun reportError(p: MediaObject, w: PlayableWrapper?, message: String) {
        val instance = BaseApplication.getInstance()
        // Nothing is recorded while offline. A Radio also needs a wrapper whose shouldRecordError
        // returns true, and the source tag falls back to an empty string.
        if (instance.isNetworkConnected()) {
            val dao = instance.daoSession
            when (p) {
                is Radio -> if (w?.shouldRecordError() == true) {
                    HistoryItem.insertUnsuccessfulHistory(w, dao, message, p.getTitle(), sourceTag ?: "")
                }
                is PodcastEpisode -> Episode.insertUnplayedEpisode(p, dao)
            }
        }
    }
}
