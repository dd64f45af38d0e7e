/*
 * Turns legacy CONNECTIVITY_ACTION broadcasts into CONNECTIVITY_STATE_UPDATED events on the
 * NetworkEventStabiliser. The broadcast receiver is built once at construction, and the listener
 * property controls its registration. Assigning a listener registers the receiver, and assigning
 * null unregisters it.
 */
package com.cyleren

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

class NetworkConnectivityMonitor(
    networkStateRepository: NetworkStateRepository,
    networkEventStabiliser: NetworkEventStabiliser,
    private val context: Context,
) : NetworkMonitorBase(
        networkStateRepository,
        networkEventStabiliser
    ) {
    private var receiver: BroadcastReceiver? = null
    /**
     * The null initializer sets the backing field directly, so construction neither registers nor
     * unregisters. Setting null before any non-null listener makes unregisterReceiver throw,
     * because the receiver was never registered.
     */
    override var listener: NetworkListener? =
        null
        set(value) {
            field = value
            if (value == null) {
                context.unregisterReceiver(receiver)
            } else {
                context.registerReceiver(receiver, intentFilter)
            }
        }
    private val stabiliser: NetworkEventStabiliser = networkEventStabiliser

    private val intentFilter =
        IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }

    init {
        receiver =
            object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context?,
                    intent: Intent?
                ) {
                    when (intent?.action) {
                        ConnectivityManager.CONNECTIVITY_ACTION -> {
                            val noConnectivity =
                                intent?.getBooleanExtra(
                                    ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                                    false,
                                )
                            // Every connectivity broadcast publishes the same event whatever its
                            // extras say.
                            stabiliser.publish(NetworkEvent.CONNECTIVITY_STATE_UPDATED)
                        }
                    }
                }
            }
    }
}
