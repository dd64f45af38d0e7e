/*
 * Ends the sleep timer. createStopTimerIntent builds an explicit intent for this receiver, and
 * when that action arrives, the receiver resets the stored timer to 0 and sends a media-button
 * STOP pending intent.
 */
package com.garlano.ituner.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.session.MediaButtonReceiver
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper

class SleepTimerFinishedReceiver : BroadcastReceiver() {

    companion object SleepTimerHelper {

        private const val ACTION_STOP_TIMER = "com.tordato.action.ACTION_STOP_TIMER"

        fun createStopTimerIntent(context: Context): Intent {
            return Intent(context, SleepTimerFinishedReceiver::class.java).also { intent ->
                intent.action = ACTION_STOP_TIMER
            }
        }

    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        if (intent.action != ACTION_STOP_TIMER) {
            return
        }

        // Zero is written before the STOP is sent, so the stored timer is already 0 when the stop
        // request is delivered.
        PreferenceHelper.putLong(
            context,
            StringResources.prefKeySleepTimer,
            0L
        )

        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP).send()
    }
}
