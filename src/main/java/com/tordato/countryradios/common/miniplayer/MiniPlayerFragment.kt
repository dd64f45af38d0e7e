/*
 * Drives a compact player card from a media session: it connects to MediaService2 through a
 * MediaConnection, reads the controller's metadata and playback state, and redraws MiniPlayerView
 * whenever the session, the current-media LiveData or a broadcast signals a change. The connection
 * is built in onViewCreated, connected in onStart and disconnected in onStop, so mediaController
 * can only be read after onViewCreated has run. refreshUi is the single redraw path, and when the
 * session has no metadata it falls back to the application's current playable. Button taps become
 * transport-control calls (play, pause, playFromMediaId, heart rating), and favourite state is
 * read back from MediaItemResolver.
 */
package com.tordato.countryradios.common.miniplayer

import android.content.BroadcastReceiver
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.ituner.media.service2.session.MetadataMapper
import com.garlano.ituner.media.service2.session.mapping.PlaybackInfo
import com.garlano.ituner.repositories.MediaItemResolver
import com.garlano.ituner.utils.AppHelper
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.DrawableRes
import com.tordato.countryradios.billing.PremiumPurchaser
import com.tordato.countryradios.common.usecases.AppResetUseCase
import com.tordato.countryradios.screens.player.SlidingPlayerActivity
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

class MiniPlayerFragment : Fragment() {

    /**
     * Assigned in onCreateView; refreshUi and the receiver skip their work while it is null.
     */
    var miniPlayer: MiniPlayerView? = null
    /**
     * Assigned in initConnection from onViewCreated; reading it through mediaController before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaBrowserConnection: MediaConnection
    private val repository: MediaItemResolver by lazy { MediaItemResolver() }
    /**
     * Registered in onStart and unregistered in onStop, so broadcasts are only handled while the
     * fragment is started.
     */
    private val userUpdateReceiver = PlayerUpdateReceiver()

    /**
     * LiveData of the application's current playable, used as the display fallback when the
     * session has no metadata and as the media ID source when play is pressed without session
     * metadata.
     */
    val currentMedia = CountryRadiosApplication.instance.getLifecycleLiveData()

    /**
     * A location update triggers a full redraw, while a selection update only refreshes the heart
     * icon for the media ID in the session's current metadata.
     */
    inner class PlayerUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.location.LOCATION_UPDATED" -> refreshUi()

                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    val mctrl = mediaController
                    val selectedId = MetadataMapper.toMediaId(mctrl?.metadata)
                    val playerView = miniPlayer
                    // Without a media ID or a view the broadcast is ignored.
                    if (selectedId != null && playerView != null) {
                        applyFavorite(playerView, repository.isFavorite(selectedId))
                    }
                }
            }
        }
    }

    /**
     * Called from lifecycle callbacks, the receiver and the connection callbacks, so it must cope
     * with a missing controller: then the state is null, no animation case matches, the icon and
     * text block is skipped, and only the fallback playable decides the card's visibility.
     */
    private fun refreshUi() {
        val playerView = miniPlayer ?: return
        val mctrl = mediaController
        var playableMeta = MetadataMapper.toDisplayPlayable(mctrl?.metadata)
        val stateCompat = mctrl?.playbackState
        val nowPlayingState = stateCompat?.state

        // Fall back to the current radio when the session has no metadata
        if (playableMeta == null)
            playableMeta = getCurrentPlayable()

        // Handle animations and error state transitions
        when (nowPlayingState) {
            PlaybackStateCompat.STATE_PLAYING -> playerView.playErrorAnimation()
            PlaybackStateCompat.STATE_CONNECTING -> {
                playerView.fadeInError()
                playerView.playLoadingAnimation()
            }

            PlaybackStateCompat.STATE_ERROR -> {
                playerView.resetAnimations()
                playerView.fadeOutError()
            }

            PlaybackStateCompat.STATE_STOPPED,
            PlaybackStateCompat.STATE_PAUSED -> playerView.resetAnimations()
        }

        // Play icon, artwork, favourite and texts are only updated when a controller exists.
        mctrl?.let {
            playerView.setPlayIcon(PlaybackStateUtils.isActive(stateCompat))

            playableMeta?.let { playableMedia ->
                playerView.hasPlayableGroup.visibility = View.VISIBLE
                // A blank artwork URL skips loading, so whatever image is already in the view
                // stays.
                playableMedia.artworkUrl.takeUnless { it.isBlank() }?.let { icon ->
                    Picasso.get().load(icon).placeholder(DrawableRes.playablePlaceholder).into(playerView.playableIcon)
                }
                applyFavorite(playerView, repository.isFavorite(playableMedia.mediaId))
                playerView.tvTitle.text = playableMedia.title
                playerView.tvSubtitle.text = playableMedia.subtitle
            } ?: run {
                Picasso.get().load(DrawableRes.playablePlaceholder).into(playerView.playableIcon)
            }
        }

        // The whole card is hidden when neither the session nor the current-media fallback yields
        // a playable.
        playerView.root.visibility =
            if (playableMeta != null) View.VISIBLE else View.GONE
    }

    /**
     * Re-read from the connection on every access; methods copy it into a local once so their null
     * checks and later calls use the same controller.
     */
    private val mediaController get() = mediaBrowserConnection.controller

    private fun initConnection() {

        val connection = MediaConnection(requireContext(), MediaService2::class.java)
        // The fragment is held only through a WeakReference, and every callback does nothing once
        // that reference is cleared.
        val callback = ConnectionCallbacks(WeakReference(this))
        // The same object is registered both for connection state and for metadata and
        // playback-state updates.
        connection.setStateListener(callback)
        connection.addListener(callback)
        mediaBrowserConnection = connection
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = MiniPlayerView(inflater.context).apply { miniPlayer = this }

    override fun onResume() {
        super.onResume()
        refreshUi()
    }

    override fun onStart() {
        super.onStart()

        // The redraw right after connect may run before a controller is available, in which case
        // only the currentMedia fallback decides whether the card shows.
        mediaBrowserConnection.connect()
        refreshUi()
        miniPlayer?.let { updateProVisibility(it) }
        BroadcastHelper.registerReceiver(
            requireActivity(), userUpdateReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.location.LOCATION_UPDATED"
        )
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        BroadcastHelper.unregisterReceiver(requireActivity(), userUpdateReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertion holds because onCreateView has just assigned miniPlayer.
        val playerView = miniPlayer!!

        // INVISIBLE keeps the layout space while hiding the playable details until refreshUi finds
        // a playable and shows them.
        playerView.hasPlayableGroup.visibility = View.INVISIBLE
        enableMarquee(playerView)
        // Must run here, before onStart, because onStart calls connect on the connection created
        // by this call.
        initConnection()
        playerView.root.setOnClickListener { openPlayer() }
        playerView.ibIconMore.setOnClickListener { openPlayer() }
        playerView.ibIconPlay.setOnClickListener { togglePlayback() }
        playerView.ibIconFav.setOnClickListener { toggleFavorite(playerView) }
        playerView.ibIconPro.setOnClickListener { showProPurchase() }
    }

    private fun updateProVisibility(playerView: MiniPlayerView) {
        // The pro icon is shown in its on state exactly when AppConfig is not locked.
        playerView.setProIcon(!AppConfig.isLocked)
    }

    /**
     * Unlocked users get the equalizer dialog; locked users are offered the premium purchase.
     */
    private fun showProPurchase() {
        when {
            !AppConfig.isLocked -> AppHelper.showEqualizerDialog(requireActivity())
            else -> PremiumPurchaser.showBuyPremiumDialog(requireActivity())
        }
    }

    private fun openPlayer() {
        val activity = requireActivity()
        BaseApplication.getInstance().analyticsManager.openedPlayerDetail()
        startActivity(SlidingPlayerActivity.createIntent(activity))
    }

    /**
     * A TextView only scrolls marquee text while it is selected.
     */
    private fun enableMarquee(playerView: MiniPlayerView) {
        playerView.tvTitle.isSelected = true
        playerView.tvSubtitle.isSelected = true
    }

    // region -------------------- Playback Actions --------------------

    private fun toggleFavorite(playerView: MiniPlayerView) {
        // Inverts the stored favourite flag for the session's current media ID, sends it to the
        // session as a heart rating and updates the icon at once; for example, an already
        // favourited station gives isFav = false, so an empty heart is sent and the off icon
        // shown. Nothing happens without a controller or media ID.
        val mctrl = mediaController
        val transportControls = mctrl?.transportControls
        val selectedId = mctrl?.let { MetadataMapper.toMediaId(it.metadata) }
        if (transportControls != null && selectedId != null) {
            val isFav = !repository.isFavorite(selectedId)
            transportControls.setRating(RatingCompat.newHeartRating(isFav))
            applyFavorite(playerView, isFav)
        }
    }

    /**
     * Pauses when the session reports playing; otherwise shows the loading state and resumes the
     * session's own metadata, or, with none, plays the current-media ID tagged with a MINI_PLAYER
     * statistics extra. shouldStart is true only when a play request was sent, and resetData runs
     * with that value in every case.
     */
    private fun togglePlayback() {

        val mctrl = mediaController
        var shouldStart = false
        mctrl?.let {
            val stateCompat = mctrl.playbackState
            when (PlaybackStateUtils.isPlaying(stateCompat)) {
                true -> mctrl.transportControls.pause()
                else -> {
                    miniPlayer?.fadeInError()
                    miniPlayer?.playLoadingAnimation()
                    if (mctrl.metadata != null) {
                        mctrl.transportControls.play()
                    } else {
                        currentMedia.value?.let {
                            val extras = bundleOf("tordato.STATISTICS" to "MINI_PLAYER")
                            val mediaId = it.getMediaID()
                            mctrl.transportControls.playFromMediaId(mediaId, extras)
                        } ?: return@let
                    }
                    shouldStart = true
                }
            }
        }
        AppResetUseCase.resetData(shouldStart)
    }

    // endregion

    // region -------------------- UI Helpers --------------------

    private fun applyFavorite(playerView: MiniPlayerView, isFav: Boolean) {
        playerView.setFavIcon(isFav)
    }
    // endregion

    // region -------------------- MediaController callbacks --------------------
    private class ConnectionCallbacks(val ownerRef: WeakReference<Any>) :
        MediaConnection.ConnectionCallback, MediaConnection.MetadataListener {

        /**
         * If the session already has a media ID the card is redrawn directly; otherwise
         * currentMedia is observed on the view lifecycle, so each change of the current playable
         * triggers a redraw until the view is destroyed.
         */
        override fun onControllerReady(controller: MediaControllerCompat) {
            ownerRef.get()?.let {
                // The cast holds because the only construction of this class passes the fragment
                // itself.
                val owner = it as MiniPlayerFragment
                if (MetadataMapper.toMediaId(controller.metadata) != null) {
                    owner.refreshUi()
                } else {
                    owner.currentMedia.observe(owner.viewLifecycleOwner) {
                        owner.refreshUi()
                    }
                }
            }
        }

        override fun onDisconnected() {}

        /**
         * Metadata and playback-state changes both go through refreshUi, which re-reads everything
         * from the controller rather than using the passed value.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            ownerRef.get()?.let { (it as MiniPlayerFragment).refreshUi() }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            ownerRef.get()?.let { (it as MiniPlayerFragment).refreshUi() }
        }
    }


    /**
     * Maps the application's current playable into the same PlaybackInfo shape used for session
     * metadata; null when nothing is current.
     */
    private fun getCurrentPlayable(): PlaybackInfo? {
        return currentMedia.value?.let { MetadataMapper.fromPlayable(it, null) }
    }

    // endregion
}
