package com.tordato.countryradios.screens.player

import android.content.Context
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.appcompat.app.AppCompatActivity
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

        connection = MediaConnection(this, MediaService2::class.java)
        connection.setStateListener(this)
        connection.addListener(this)
    }

    override fun onStart() {
        super.onStart()
        connection.connect2()
        if (CountryRadiosApplication.instance.uiRemoteConfig.shouldShowPlayerDetailMrec) {
            AdManager.startMrecBanners(this, findViewById(R.id.mrec_container))
        }
    }

    override fun onStop() {
        super.onStop()
        connection.disconnect2()
        AdManager.stopMrecBanners()
    }

    override fun onControllerReady(controller: MediaControllerCompat) {
        onMetadataChanged(controller.metadata)
        onPlaybackStateChanged(controller.playbackState)
    }

    override fun onDisconnected() {}

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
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
