/*
 * Handles a tap on a recent-content suggestion notification by starting playback of the chosen
 * item. onReceive checks the action, parses the media id and clears the notifications. It then
 * keeps the broadcast alive with goAsync while it connects to the media service. The callback
 * plays the item, reports the tapped position to analytics, and releases both the connection and
 * the pending result.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaControllerCompat
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import timber.log.Timber

class RecentContentActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return
        if (intent.action != "com.tordato.recentcontent.ACTION_PLAY_ID") return

        val rawMediaId = intent.getStringExtra("com.tordato.recentcontent.EXTRA_MEDIA_ID")
        // An absent or unparsable extra leaves the notifications in place and starts no
        // connection.
        val mediaId = MediaSessionMapping.parse(rawMediaId).also {
            if (it == null) {
                Timber.d("Media ID is missing or invalid, cannot play recent content")
                return
            }
        }

        // Clear notification
        NotificationSuggestions.clearNotifications(context)

        val pendingResult = goAsync()
        // Position defaults to 0 when the extra is missing; it is only passed to analytics.
        val itemPosition: Int = intent.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0)
        val connection = MediaConnection(context.applicationContext, MediaService2::class.java).apply {
            setStateListener(PlayRecentContentCallback(this, pendingResult, mediaId!!, itemPosition))
            connect()
        }
    }

    private class PlayRecentContentCallback(
        private var connection: MediaConnection,
        private var pendingResult: PendingResult,
        private val mediaId: MediaSessionMapping,
        private val itemPosition: Int
        ) : MediaConnection.ConnectionCallback {

        private var finished: Boolean = false

        override fun onControllerReady(controller: MediaControllerCompat) {
            controller.transportControls.playFromMediaId(mediaId.serialize(), null)

            // Analytics failures are swallowed so that release still runs and the broadcast is
            // finished.
            runCatching {
                BaseApplication.getInstance().analyticsManager.clickedSuggestionsNotificationPlayable(itemPosition)
            }

            release()
        }

        override fun onDisconnected() {}

        private fun release() {
            // The flag makes release idempotent, so the connection is disconnected and the pending
            // result finished at most once.
            if (finished) return

            finished = true
            connection.disconnect()
            pendingResult.finish()
        }

    }

    companion object

}
