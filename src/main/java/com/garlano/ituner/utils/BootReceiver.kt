/*
 * Logs every received action. Only for boot completion with a non-null context does it call
 * ExactAlarmHelper.onBootReceived, which restores the alarms or asks for permission.
 */
package com.garlano.ituner.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("onReceive() was activated with action: " + intent?.action)
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED) {
            context ?: return
            ExactAlarmHelper.onBootReceived(context)
        }
    }
}
