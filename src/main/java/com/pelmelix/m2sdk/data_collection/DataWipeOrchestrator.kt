package com.pelmelix.m2sdk.data_collection

import android.content.Context
import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.configuration.ConfigurationHolder
import com.pelmelix.m2sdk.coroutines.CoroutineScopes
import com.pelmelix.m2sdk.core.setup.M2SDKOpsReceiver
import com.pelmelix.m2sdk.external.M2SDK
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.network.NetworkFactory
import com.pelmelix.m2sdk.utils.FirebaseAnalyticsEvents
import kotlinx.coroutines.sync.Mutex
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Private constructor; the repository and ops receiver come from Koin through inject and are
 * resolved lazily on first use.
 */
internal class DataWipeOrchestrator private constructor(): KoinComponent {
    private val LOG_TAG = "DataWipeOrchestrator"
    private val LOG_FILE = "DataWipe"

    companion object {
        private var _instance: DataWipeOrchestrator? = null
    }

    private val deviceRepository by inject<DeviceRepository>()
    private val m2SDKOpsReceiver by inject<M2SDKOpsReceiver>()

    private val wipeLogger = M2SDKLogger.getLogger(LOG_FILE)
    /**
     * Held around the whole server-then-local wipe, so two calls to executeDataWipeAndForget do
     * not run their steps interleaved.
     */
    private val wipeSyncMutex = Mutex()

    /**
     * Deletes the data the SDK keeps locally: the device sync prefs, the stored settings
     * and the data of all OPS tasks.
     */
    internal fun wipeLocal(context: Context) {
        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_local_wipe")
        // now, do the actual wipe
        deviceRepository.wipeSyncDevicePrefs()

        // Wipe stored settings
        ConfigurationHolder().settingsStore.clearAll()

        // Wipe all data from all OPS tasks
        m2SDKOpsReceiver.wipeAll(context)
        m2SDKOpsReceiver.wipeAll(context)
    }

    /**
     * This function, as the name suggests, makes a networking call to inform the server that a
     * Wipe is happening, so that server can clear the data associated with this user
     */
    internal suspend fun wipeServer(context: Context) {
        wipeLogger.i(LOG_TAG, "Wiping server data...")

        val config = ConfigurationHolder()
        // A request is sent only when the server-wipe flag is set and the device is synced; in
        // every other case the flag is cleared without contacting the server.
        if (config.needsServerDataWipe() && deviceRepository.isDeviceSynced()) {
            val client = ServerWipeApiClient(NetworkFactory())
            client.postServerWipeRequest(deviceRepository.deviceInfo, wipeLogger, context)
        } else {
            FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_request_no_need")
            // flag is no longer relevant, we've accomplished what is needed
            ConfigurationHolder().setServerDataNeedsWipe(false)
        }
    }

    /**
     * Runs the server wipe and then, once no server wipe is pending, the local wipe while holding
     * the wipe mutex
     */
    internal fun executeDataWipeAndForget(context: Context) {
        wipeLogger.i(LOG_TAG, "executing DataWipeAndForget()")
        // Wipe server. Depending on the wipe flag and the device sync status, this will send
        // a network message to the server
        CoroutineScopes.runNoSignalBlock(wipeSyncMutex) {
            // The server step runs before wipeLocal, so it reads the device info and sync state
            // before the local prefs and settings are wiped.
            wipeServer(context)

            // Wipe local data; a failed server wipe keeps it, so DataWipeCoroutine can retry
            if (!ConfigurationHolder().needsServerDataWipe()) wipeLocal(context)
        }
    }

    /**
     * Turns off data collection, sets the wipe flags and starts the wipe
     */
    internal fun markToBeForgotten(context: Context) {
        // Collection is turned off first, so no new data is gathered while the wipe runs.
        M2SDK.turnOffDataCollection(context)

        // Set the wipe flags to true
        ConfigurationHolder().setSDKDataWipeAndForget(true)
        // These flags must be set before executeDataWipeAndForget: wipeServer reads
        // needsServerDataWipe, and setting it later would skip the server request.
        ConfigurationHolder().setSDKLocalDataNeedsWipe(true)
        ConfigurationHolder().setServerDataNeedsWipe(true)

        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_executed")

        // Now that the flags are set, process them right away
        executeDataWipeAndForget(context)
    }
}
