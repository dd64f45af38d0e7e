package com.pelmelix.m2sdk.data_transmission

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.koin.java.KoinJavaComponent

/**
 * Construction alone has an effect here, through the init block below.
 */
class DeviceIdleModeReceiver : BroadcastReceiver() {

    init {
        // Requests the DataTransmissionManager from Koin when the receiver is created
        KoinJavaComponent.e(DataTransmissionManager::class.java, null, null, 6, null)
    }

    override fun onReceive(context: Context, intent: Intent) {
    }
}
