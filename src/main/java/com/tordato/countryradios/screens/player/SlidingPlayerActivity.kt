package com.tordato.countryradios.screens.player

import android.content.Context
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.SystemClock
import android.text.format.DateUtils
import android.view.View
import android.widget.SeekBar
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.appcompat.app.AppCompatActivity
import com.garlano.coreprovider.cast.CastButtonHelper
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.ituner.media.service2.session.MetadataMapper
import com.squareup.picasso.Picasso
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.ActivitySlidingPlayerSimplifiedBinding
import com.tordato.countryradios.databinding.PlayerLayoutBinding
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import com.tordato.picasso.transformations.BlurTransformation

/**
 * Full-screen player opened from the mini player: artwork over a blurred copy of it, title and
 * subtitle of what plays, play/pause, previous/next, share, and the clock when remote config turns
 * it on.
 */
class SlidingPlayerActivity : AppCompatActivity(), MediaConnection.ConnectionCallback, MediaConnection.MetadataListener {

    private lateinit var binding: ActivitySlidingPlayerSimplifiedBinding
    private lateinit var player: PlayerLayoutBinding
    private lateinit var connection: MediaConnection

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySlidingPlayerSimplifiedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        player = PlayerLayoutBinding.inflate(layoutInflater, binding.playerDetail.root, true)

        binding.styleClock(CountryRadiosUIRemoteConfig(application).getEnableClockMode())
        binding.ibSpIconClose.setOnClickListener { finish() }
        player.closeButton.setOnClickListener { finish() }
        player.playButton.setOnClickListener { togglePlayback() }
        player.previousButton.setOnClickListener { connection.controller?.transportControls?.skipToPrevious() }
        player.nextButton.setOnClickListener { connection.controller?.transportControls?.skipToNext() }
        player.shareButton.setOnClickListener { share() }
        CastButtonHelper.setUpCastButton(applicationContext, player.castButton)
        val audio = getSystemService(AudioManager::class.java)
        player.volumeSeekBar.max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        player.volumeSeekBar.progress = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        player.volumeSeekBar.setOnSeekBarChangeListener(onUserMove { audio.setStreamVolume(AudioManager.STREAM_MUSIC, it, 0) })
        player.progressSeekBar.setOnSeekBarChangeListener(onUserMove { connection.controller?.transportControls?.seekTo(it.toLong()) })

        connection = MediaConnection(this, MediaService2::class.java)
        connection.setStateListener(this)
        connection.addListener(this)
    }

    override fun onStart() {
        super.onStart()
        connection.connect()
        if (CountryRadiosApplication.instance.uiRemoteConfig.shouldShowPlayerDetailMrec) {
            AdManager.startMrecBanners(this, findViewById(R.id.mrec_container))
        }
    }

    override fun onStop() {
        super.onStop()
        connection.disconnect()
        player.progressSeekBar.removeCallbacks(tick)
        AdManager.stopMrecBanners()
    }

    override fun onControllerReady(controller: MediaControllerCompat) {
        onMetadataChanged(controller.metadata)
        onPlaybackStateChanged(controller.playbackState)
    }

    override fun onDisconnected() {}

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        showPosition()
        val info = MetadataMapper.toDisplayPlayable(metadata) ?: return
        player.titleText.text = info.title
        player.subtitleText.text = info.subtitle
        if (info.artworkUrl.isNotEmpty()) {
            Picasso.get().load(info.artworkUrl).into(player.largeArtwork)
            Picasso.get().load(info.artworkUrl)
                .transform(BlurTransformation(BLUR_SIZE, BLUR_SIZE, BLUR_RADIUS))
                .into(binding.ivSpBlurredBg)
        }
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        player.playButton.isSelected = PlaybackStateUtils.isPlaying(state)
        player.statusText.text = if (state?.state == PlaybackStateCompat.STATE_ERROR) getString(R.string.player_error) else null
        showPosition()
    }

    private val tick = Runnable { showPosition() }

    /** An episode's position and duration from the session, again each second while it plays; a radio has neither. */
    private fun showPosition() {
        val controller = connection.controller
        val state = controller?.playbackState
        val duration = controller?.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
        val shown = state != null && duration > 0
        listOf(player.timeText, player.progressSeekBar, player.durationText).forEach { it.visibility = if (shown) View.VISIBLE else View.GONE }
        player.progressSeekBar.removeCallbacks(tick)
        if (state == null || !shown) return
        val playing = PlaybackStateUtils.isPlaying(state)
        val position = (state.position + if (playing) SystemClock.elapsedRealtime() - state.lastPositionUpdateTime else 0L).coerceIn(0L, duration)
        player.timeText.text = DateUtils.formatElapsedTime(position / 1000)
        player.durationText.text = DateUtils.formatElapsedTime(duration / 1000)
        player.progressSeekBar.max = duration.toInt()
        player.progressSeekBar.progress = position.toInt()
        if (playing) player.progressSeekBar.postDelayed(tick, 1000)
    }

    /** Passes on the moves the user makes on a seek bar. */
    private fun onUserMove(apply: (Int) -> Unit) = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) apply(progress)
        }

        override fun onStartTrackingTouch(bar: SeekBar) {}

        override fun onStopTrackingTouch(bar: SeekBar) {}
    }

    private fun togglePlayback() {
        val controller = connection.controller ?: return
        if (PlaybackStateUtils.isPlaying(controller.playbackState)) {
            controller.transportControls.pause()
        } else {
            controller.transportControls.play()
        }
    }

    private fun share() {
        val title = player.titleText.text?.toString().orEmpty()
        if (title.isEmpty()) return
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, title)
        }
        startActivity(Intent.createChooser(send, null))
    }

    companion object {
        private const val BLUR_SIZE = 200
        private const val BLUR_RADIUS = 25

        fun createIntent(context: Context): Intent = Intent(context, SlidingPlayerActivity::class.java)
    }
}
