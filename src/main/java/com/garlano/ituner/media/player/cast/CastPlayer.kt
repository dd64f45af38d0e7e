/*
 * Adapts a CastController to the CastContract player interface. setMetadata stores the stream and
 * its metadata, and prepareAsync later turns them into a media item. prepareAsync also registers
 * the inner callback object and hands the item to the controller. Playback events then come back
 * through CastCallbacks to whatever listener setListener last stored. Most control and query calls
 * are forwarded straight to the controller. The state stream maps controller connection states one
 * to one onto contract states.
 */
package com.garlano.ituner.media.player.cast

import android.content.Context
import com.garlano.coreprovider.cast.CastController
import com.garlano.ituner.cast.CastContract
import com.garlano.mytunercustomplayer.PlayerAdapter
import io.reactivex.Observable

class CastPlayer(private val context: Context) : CastContract {

    /**
     * Built once per player from the given context, and every forwarding method below uses this
     * same instance.
     */
    private val castConnection = CastController(context)

    /**
     * These four fields start as null and stay so until setMetadata runs, and each later call
     * overwrites all four together.
     */
    private var streamUrl: String? = null
    private var metadataTitle: String? = null
    private var metadataSubtitle: String? = null
    private var metadataImageUrl: String? = null

    /**
     * Read at the moment each callback fires, so replacing it after prepareAsync redirects later
     * events, and null drops them.
     */
    private var listener: PlayerAdapter.PlaybackListener? = null

    private val callbacks: CastCallbacks = CastCallbacks()

    /**
     * Relays controller events one for one, except that onProgress puts the fixed source tag
     * "REMOTE" ahead of position and duration.
     */
    inner class CastCallbacks : CastController.PlaybackCallback {
        override fun onPlay() {
            listener?.onPlay()
        }

        override fun onPause() {
            listener?.onPause()
        }

        override fun onProgress(position: Int, duration: Int) {
            listener?.onProgress("REMOTE", position, duration)
        }

        override fun onCompletion() {
            listener?.onCompletion()
        }

        override fun onPrepared() {
            listener?.onPrepared()
        }
    }

    override fun reset() {
        castConnection.reset()
    }

    override fun isConnected(): Boolean {
        return castConnection.isConnected()
    }

    /**
     * Only streamUrl is non-nullable here, but prepareAsync rejects a null in any of the three
     * metadata values.
     */
    override fun setMetadata(streamUrl: String, metadataTitle: String?, metadataSubtitle: String?, metadataImageUrl: String?) {
        this.streamUrl = streamUrl
        this.metadataTitle = metadataTitle
        this.metadataSubtitle = metadataSubtitle
        this.metadataImageUrl = metadataImageUrl
    }

    override fun getSource(): String {
        return ""
    }

    /**
     * Requires a prior setMetadata with all four values set, and nothing reaches the controller if
     * a check fails. The checks run in order, so the first missing field is named: with title and
     * image both null, the message names MetadataTitle.
     */
    override fun prepareAsync(playWhenReady: Boolean, lastPosition: Long) {
        if (streamUrl == null) {
            throw NullPointerException("prepareAsync() exception, StreamUrl can't be null")
        }

        if (metadataTitle == null) {
            throw NullPointerException("prepareAsync() exception, MetadataTitle can't be null")
        }

        if (metadataSubtitle == null) {
            throw NullPointerException("prepareAsync() exception, MetadataSubtitle can't be null")
        }

        if (metadataImageUrl == null) {
            throw NullPointerException("prepareAsync() exception, MetadataImageUrl can't be null")
        }

        // The fields are read again here, after the checks above found each one non-null.
        val mediaItem = CastController.MediaItem(
                streamUrl = streamUrl!!,
                metadataTitle = metadataTitle!!,
                metadataSubtitle = metadataSubtitle!!,
                metadataImageUrl = metadataImageUrl!!)
        // The callback is registered before preparing, so onPrepared and other events fired during
        // preparation reach the listener.
        castConnection.setCallback(callbacks)
        castConnection.prepareAsync(mediaItem, playWhenReady, lastPosition)
    }

    override fun isPlaying(): Boolean {
        return castConnection.isPlaying
    }

    /**
     * Each controller emission becomes the contract state of the same name, e.g. CONNECTED maps to
     * CastState.CONNECTED, and the stream's timing comes from the controller.
     */
    override fun getStateObservable(): Observable<CastContract.CastState> {
        return castConnection.observeState()
                .map {
                    when(it) {
                        CastController.ConnectionState.CONNECTING -> CastContract.CastState.CONNECTING
                        CastController.ConnectionState.DISCONNECTING -> CastContract.CastState.DISCONNECTING
                        CastController.ConnectionState.CONNECTED -> CastContract.CastState.CONNECTED
                        CastController.ConnectionState.NOT_CONNECTED -> CastContract.CastState.NOT_CONNECTED
                    }
                }
    }

    override fun setStateCallback(callback: PlayerAdapter.MetadataListener?) {
    }

    /**
     * Stored for CastCallbacks to read, and passing null stops events from being relayed.
     */
    override fun setListener(listener: PlayerAdapter.PlaybackListener?) {
        this.listener = listener
    }

    override fun pause() {
        castConnection.pause()
    }

    override fun seekTo(progress: Long) {
        castConnection.seekTo(progress)
    }

    override fun seekToDefaultPosition() {
        castConnection.seekToDefaultPosition()
    }

    override fun getCurrentPosition(): Long {
        return castConnection.currentPosition
    }

    override fun getDuration(): Long {
        return castConnection.getDuration()
    }

    override fun setVolume(volume: Float) {
    }

    override fun setQuality(quality: Short) {
        // Ignore
    }

    override fun release() {
        castConnection.release()
    }

    override fun play() {
        castConnection.play()
    }

    override fun stop() {
    }
}
