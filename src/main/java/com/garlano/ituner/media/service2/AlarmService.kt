/*
 * A started, non-bindable service that raises the alarm. On creation it first makes sure the
 * "AlarmChannel" notification channel exists. It then goes foreground with a full-screen
 * notification that opens AlarmActivity. Finally it connects to MediaService2, where
 * AlarmConnectionCallback sends the play command once the controller is ready. The steps in
 * onCreate must run in order: the manager before the channel, and the channel before the
 * notification. onDestroy closes the media connection.
 */
package com.garlano.ituner.media.service2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.IBinder
import android.text.format.DateFormat
import androidx.core.app.NotificationCompat
import androidx.core.os.ConfigurationCompat
import com.garlano.ituner.application.activities.AlarmActivity
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.itunerlib.DrawableResources
import com.garlano.itunerlib.StringResources
import timber.log.Timber

class AlarmService : Service() {
    /**
     * Assigned in startMediaConnection during onCreate, and onDestroy relies on that having
     * happened.
     */
    private lateinit var mediaBrowserConnection: MediaConnection
    private lateinit var notificationManager: NotificationManager

    /**
     * Returning null means clients cannot bind, so the service runs only when started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        // Must be assigned before createChannel, which reads it.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createChannel()
        // The channel already exists at this point, so the notification is posted to it, and 35 is
        // the id this foreground notification uses.
        startForeground(35, createNotification())

        // Connecting after going foreground means the media connection starts with the service
        // already in the foreground state.
        startMediaConnection()
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaBrowserConnection.disconnect()
    }

    private fun createNotification() : Notification {
        val intent = Intent(this, AlarmActivity::class.java).apply {
            // NO_HISTORY keeps AlarmActivity off the back stack once the user leaves it.
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent and
        // refresh its extras, while FLAG_IMMUTABLE stops the receiver from altering it.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val currentLocale = ConfigurationCompat.getLocales(resources.configuration)[0]
        // The current time, truncated to the minute, formatted later by the user's 12 or 24 hour
        // setting.
        val time = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }
        val messageFormat = "%s: %s"
        // For example, a title string "Alarm" at 7:30 under a 12-hour setting gives "Alarm: 7:30
        // AM".
        val alertTitle = String.format(currentLocale, messageFormat, getString(StringResources.alarm_notification_title) , DateFormat.getTimeFormat(this).format(time.getTime()))

        val icon = application.applicationInfo.icon
        // Priority 1 is PRIORITY_HIGH and visibility 1 is VISIBILITY_PUBLIC, which together with
        // the full-screen intent let the alarm show over the lock screen. The large icon is
        // decoded from the app's own icon resource.
        return NotificationCompat.Builder(this, "AlarmChannel")
                .setContentTitle(alertTitle)
                .setSmallIcon(DrawableResources.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(resources, icon))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setColor(Color.WHITE)
                .setPriority(1)
                .setVisibility(1)
                .setCategory(Notification.CATEGORY_ALARM)
                .setFullScreenIntent(pendingIntent, true)
                .build()
    }

    private fun createChannel() {
        val channelId = "AlarmChannel"
        // The channel is created only when it is missing, so an existing channel keeps its
        // original settings.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val notificationChannel = NotificationChannel(channelId, "Alarm clock", NotificationManager.IMPORTANCE_HIGH)

            notificationChannel.description = "Alerts that are displayed when the alarm is active"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            // Values are milliseconds, starting with a delay and then alternating between
            // vibrating and pausing.
            notificationChannel.vibrationPattern = longArrayOf(100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L)
            // The channel has no sound, so the alarm notification itself is silent.
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)
            Timber.d("createChannel: New channel created")
        } else {
            Timber.d("createChannel: Existing channel reused")
        }
    }

    private fun startMediaConnection() {
        mediaBrowserConnection = MediaConnection(this, MediaService2::class.java)
        // The listener is set before connect so that the controller-ready callback cannot be
        // missed.
        mediaBrowserConnection.setStateListener(AlarmConnectionCallback())
        mediaBrowserConnection.connect()
    }
}
