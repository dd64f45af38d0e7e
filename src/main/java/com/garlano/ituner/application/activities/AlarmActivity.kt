/*
 * Shows the alarm over the lock screen, turning the screen on and keeping it on, and mirrors what
 * MediaService2 is playing. A MediaConnection is created in onCreate, connected in onStart and
 * disconnected in onStop. WeakAlarmCallbacks receives the connection's events and redraws the
 * screen through refreshFromSession. When the controller becomes ready, AlarmService is stopped.
 * The buttons either stop playback and close the task, or finish the screen and relaunch the app.
 */
package com.garlano.ituner.application.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.garlano.itunerlib.DrawableResources
import com.garlano.itunerlib.StringResources
import com.garlano.itunerlib.databinding.ControlsLayoutBinding
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.ituner.media.service2.session.MetadataMapper
import com.garlano.ituner.utils.AlarmScheduler
import com.tordato.picasso.transformations.BlurTransformation
import com.squareup.picasso.Picasso
import timber.log.Timber
import java.lang.ref.WeakReference

class AlarmActivity : AppCompatActivity() {

    companion object {
        /**
         * Lets the nested callback class trigger the private refreshFromSession.
         */
        private fun refreshNowPlaying(activity: AlarmActivity) {
            activity.refreshFromSession()
        }
    }

    private lateinit var mediaBrowserConnection: MediaConnection
    private lateinit var binding: ControlsLayoutBinding

    /**
     * Stops playback and then closes the whole task.
     */
    private fun onPlayPauseClick(view: View) {
        mediaBrowserConnection.controller?.transportControls?.stop()
        dismissAlarm()
    }

    private fun onStopClick(view: View) {
        mediaBrowserConnection.controller?.transportControls?.stop()
        // Only this path removes the upcoming-alarm notification. Play/pause just dismisses the
        // screen.
        AlarmScheduler.cancelNotification(this)
        dismissAlarm()
    }

    private fun onReopenClick(view: View) {
        // Finishes first. A null launch intent means nothing is started, and any exception is only
        // logged, so this handler cannot crash.
        finish()
        try {
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                applicationContext.startActivity(intent)
            }
        } catch (e: Throwable) {
            Timber.Forest.e(e, "Unexpected error while relaunching app")
        }
    }

    /**
     * Mapping: previousButton dismisses, nextButton dismisses and also cancels the notification,
     * and playButton relaunches the app.
     */
    private fun bindClickListeners() {
        binding.previousButton.setOnClickListener { view ->
            onPlayPauseClick(view)
        }
        binding.nextButton.setOnClickListener { view ->
            onStopClick(view)
        }
        binding.playButton.setOnClickListener { view ->
            onReopenClick(view)
        }
    }

    private fun dismissAlarm() {
        // Unlike the plain finish in onReopenClick, this also removes the task from the
        // recent-tasks list.
        finishAndRemoveTask()
    }

    /**
     * Used when there is no controller or no playable metadata. logoView keeps whatever it showed
     * last.
     */
    fun showEmptyState() {
        val activity = this@AlarmActivity
        activity.binding.subtitleView.text = activity.getString(
            StringResources.emptyTitleFormat,
            activity.getString(StringResources.emptyTitleArgument)
        )
        activity.binding.titleView.text = ""
        activity.binding.favoriteButton.setImageResource(DrawableResources.defaultArtwork)
    }

    fun showNowPlaying(title: CharSequence?, subtitle: CharSequence?, artworkUrl: String?) {
        // Artwork is loaded twice: unblurred into favoriteButton, and blurred into logoView sized
        // to that view's current width and height.
        if (artworkUrl != null && artworkUrl.length > 0) {
            val picasso = Picasso.get()
            picasso
                .load(artworkUrl)
                .into(binding.favoriteButton)
            picasso
                .load(artworkUrl)
                .transform(
                    BlurTransformation(
                        binding.logoView.width,
                        binding.logoView.height,
                        10
                    )
                )
                .into(binding.logoView)
        } else {
            binding.favoriteButton.setImageResource(DrawableResources.defaultArtwork)
        }
        // The title goes into subtitleView and the subtitle into titleView.
        binding.subtitleView.text = title ?: ""
        binding.titleView.text = subtitle ?: ""
    }

    private fun refreshFromSession() {
        val controller = mediaBrowserConnection.controller
        if (controller == null) {
            showEmptyState()
            return
        }
        // A null mapping is handled the same way as a missing controller.
        val card = MetadataMapper.toPlayable(controller.metadata)
        if (card == null) {
            showEmptyState()
            return
        }
        val video = card.metadata
        // Artwork priority is the metadata's album if non-empty, then the card's artworkUrl if
        // non-empty, otherwise null, which gives the default image. For example, an empty album
        // with a non-empty artworkUrl picks artworkUrl.
        val artworkUrl = (video?.album ?: "").takeIf { it.isNotEmpty() }
            ?: card.artworkUrl.takeIf { it.isNotEmpty() }
        // card.subtitle is used instead whenever displayName is empty or the metadata is absent.
        val subtitle: CharSequence = video?.displayName ?: ""
        showNowPlaying(
            card.title,
            subtitle.ifEmpty { card.subtitle },
            artworkUrl
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        runCatching { window.decorView }
        super.onCreate(savedInstanceState)
        binding = ControlsLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // These flags let the alarm show above the keyguard, wake the screen and keep it on while
        // the activity is visible.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )
        bindClickListeners()
        // The callbacks hold only a weak reference, so the connection's listeners cannot keep a
        // destroyed activity alive. One object serves as both the state listener and the metadata
        // listener.
        val weakActivity = WeakReference(this)
        val connection = MediaConnection(this, MediaService2::class.java)
        val callbacks = WeakAlarmCallbacks(weakActivity)
        connection.setStateListener(callbacks)
        connection.addListener(callbacks)
        mediaBrowserConnection = connection
    }

    override fun onStart() {
        super.onStart()
        // Draws from whatever controller exists before connecting, showing the empty state if
        // there is none. The callbacks redraw once the connection is ready.
        refreshFromSession()
        mediaBrowserConnection.connect()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with connect in onStart, so the activity holds the connection only while visible.
        mediaBrowserConnection.disconnect()
    }

    /**
     * Listener weak-ref'd do alarme: ao receber callbacks do sistema reflete o
     * estado atual no UI; ao conectar, para o `AlarmService`.
     */
    class WeakAlarmCallbacks(
        private val owner: WeakReference<AlarmActivity>
    ) : MediaConnection.ConnectionCallback, MediaConnection.MetadataListener {

        /**
         * Runs on every successful connect, so each onStart stops AlarmService again. Every
         * callback returns silently once the activity has been collected.
         */
        override fun onControllerReady(controller: MediaControllerCompat) {
            val activity = owner.get() ?: return
            Timber.Forest.d("onConnected()")
            activity.stopService(Intent(activity, AlarmService::class.java))
            refreshNowPlaying(activity)
        }

        /**
         * Only logs, so the screen keeps its last content after a disconnect.
         */
        override fun onDisconnected() {
            owner.get() ?: return
            Timber.Forest.d("onDisconnected()")
        }

        /**
         * Redraws from the controller's current metadata and ignores the argument passed in with
         * the event.
         */
        override fun onPlaybackStateChanged(playbackStateCompat: PlaybackStateCompat?) {
            val activity = owner.get() ?: return
            refreshNowPlaying(activity)
        }

        override fun onMetadataChanged(mediaMetadataCompat: MediaMetadataCompat?) {
            val activity = owner.get() ?: return
            refreshNowPlaying(activity)
        }
    }
}
