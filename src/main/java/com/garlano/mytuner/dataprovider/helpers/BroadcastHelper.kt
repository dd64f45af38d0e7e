/*
 * Wraps LocalBroadcastManager so callers can post in-process intents and subscribe to them by
 * action name. Every call resolves the manager through the application context, so all callers
 * share one manager whatever Context they pass in. A receiver registered here has to be removed
 * with unregisterReceiver to stop deliveries.
 */
package com.garlano.mytuner.dataprovider.helpers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import timber.log.Timber
import kotlin.concurrent.thread

object BroadcastHelper {

    private val TAG = BroadcastHelper::class.java.simpleName

    fun sendBroadcast(context: Context, action: String, bundle: Bundle? = null) {
        val intent = Intent(action)
        bundle?.let {
            intent.putExtras(bundle)
        }
        try {
            // The manager call runs on a new thread for each broadcast, so the caller does not
            // wait for it.
            thread {
                LocalBroadcastManager
                    .getInstance(context.applicationContext)
                    .sendBroadcast(intent)
            }
        } catch (t: Throwable) {
            Timber.tag(TAG).e(t, "Unexpected error while sending event")
        }
    }

    fun registerReceiver(context: Context, receiver: BroadcastReceiver, vararg events: String) {
        // A filter with no actions would match nothing, so registration is skipped entirely.
        if (events.isEmpty()) return
        val filter = IntentFilter()
        for (event in events) filter.addAction(event)
        LocalBroadcastManager
            .getInstance(context.applicationContext)
            .registerReceiver(receiver, filter)
    }

    fun unregisterReceiver(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager
            .getInstance(context.applicationContext)
            .unregisterReceiver(receiver)
    }
}
