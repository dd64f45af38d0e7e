/*
 * Builds the media-style playback notification tied to a MediaSession token. Creating the builder
 * also creates the notification channel when it does not exist yet. Each buildNotification call
 * then starts a fresh builder with title, subtitle and the app icon, adds a single play or pause
 * action chosen from the playback state, and applies the media style using that action's index for
 * the compact view. It also sets a tap intent that opens the app's launch activity when one
 * exists. Swiping the notification away and the cancel button both send ACTION_STOP through
 * MediaButtonReceiver.
 */
package com.garlano.ituner.media.service2.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import com.garlano.ituner.media.service2.session.isActive
import com.garlano.ituner.media.service2.session.mapping.PlaybackInfo
import com.garlano.itunerlib.DrawableResources
import com.garlano.itunerlib.StringResources
import timber.log.Timber

class MediaNotificationBuilder(
    private val context: Service,
    private val sessionToken: MediaSessionCompat.Token,
) {

    companion object {
        /**
         * The channel id is the string form of this class's Package with ".channel" appended. The
         * !! throws if the class has no package.
         */
        private val CHANNEL_ID = MediaNotificationBuilder::class.java.`package`!!.toString() + ".channel"
    }

    /**
     * Public so ForegroundNotificationHelper can post updated notifications through it.
     */
    val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * The play and pause actions are built once and reused. Their pending intents deliver
     * ACTION_PLAY and ACTION_PAUSE as media button events.
     */
    private val playAction = NotificationCompat.Action(
        DrawableResources.play,
        context.getString(StringResources.play),
        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY)
    )
    private val pauseAction = NotificationCompat.Action(
        DrawableResources.pause,
        context.getString(StringResources.pause),
        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE)
    )

    /**
     * Runs before any notification is built, so the channel named in CHANNEL_ID exists when
     * notifications are posted to it.
     */
    init {
        createChannel()
    }

    /**
     * The order matters: base fields first, then addActions, whose returned indices are needed by
     * applyMediaStyle.
     */
    fun createNotificationBuilder(
        playbackState: PlaybackStateCompat,
        playbackInfo: PlaybackInfo,
    ): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, CHANNEL_ID).apply {
            setContentTitle(playbackInfo.title)
            setContentText(playbackInfo.subtitle)
            // The large icon is decoded from the application's own icon resource.
            setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    context.applicationInfo.icon
                )
            )
            // Dismissing the notification sends ACTION_STOP to the session.
            setDeleteIntent(createStopIntent(context))
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }

        addActions(builder, playbackState).also { actionIndices ->
            applyMediaStyle(builder, actionIndices)
        }

        return builder
    }

    /**
     * Returns the builder positions of the added actions for the compact view. With the single
     * action added here the result is [0]. The capacity of 3 is only the list's initial size.
     */
    fun addActions(
        builder: NotificationCompat.Builder,
        playbackState: PlaybackStateCompat,
    ): IntArray {
        val actions = ArrayList<Int>(3)

        val topAction = when {
            // isActive chooses pause while playback is active and play otherwise.
            playbackState.isActive -> pauseAction
            else -> playAction
        }

        builder.addAction(topAction)
        // The index stored is the list size before adding, which is 0 for the first action and
        // matches its position in the builder.
        actions.add(actions.size)

        return actions.toIntArray()
    }

    fun applyMediaStyle(builder: NotificationCompat.Builder, actionIndices: IntArray) {
        // Linking the session token ties the notification to the media session, and the compact
        // view shows only the actions at actionIndices.
        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle().also {
            it.setMediaSession(sessionToken)
            it.setShowActionsInCompactView(*actionIndices)
            it.setShowCancelButton(true)
            it.setCancelButtonIntent(createStopIntent(context))
        }

        builder.setStyle(mediaStyle).apply {
            setSmallIcon(DrawableResources.notificationIcon)
            // The content intent is set only when the package has a launch intent.
            createContentIntent()?.also { setContentIntent(it) }
        }
    }

    fun createChannel() {
        // An existing channel is left as it is, so changes to these settings don't reach a channel
        // that was already created.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                CHANNEL_ID, "MediaSession", NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "MediaSession and MediaPlayer"
                enableLights(true)
                lightColor = Color.RED
                enableVibration(true)
                vibrationPattern = longArrayOf()
            }
            notificationManager.createNotificationChannel(channel)
            Timber.d("createChannel: New channel created")
        } else {
            Timber.d("createChannel: Existing channel reused")
        }
    }

    fun createStopIntent(context: Context): PendingIntent {
        return MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)
    }

    /**
     * Returns null when the package has no launch activity. SINGLE_TOP reuses the activity if it
     * is already on top. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code
     * 501.
     */
    fun createContentIntent(): PendingIntent? {
        val openUI = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        } ?: return null
        return PendingIntent.getActivity(context, 501, openUI, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Every call builds a new notification from the current state and info. Only the two actions
     * are reused between calls.
     */
    fun buildNotification(
        state: PlaybackStateCompat,
        info: PlaybackInfo,
    ): Notification {
        return createNotificationBuilder(state, info).build()
    }
}
