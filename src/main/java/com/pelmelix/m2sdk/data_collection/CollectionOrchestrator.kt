/*
 * Starts and restarts data collection by driving three Koin-injected collectors: network, location
 * and wifi. startCollecting may first request a device sync. It then starts network collection,
 * and starts location and wifi only if network collection reports success. It writes that result
 * to the COLLECTION_RUNNING configuration flag and counts the start in monitor stats.
 * restartCollection returns at once unless M2SDK reports monitoring. Otherwise it restarts the
 * collectors in a fixed order: network, then location, then wifi.
 */
package com.pelmelix.m2sdk.data_collection

import android.content.Context
import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.configuration.ConfigFlag
import com.pelmelix.m2sdk.configuration.ConfigurationHolder
import com.pelmelix.m2sdk.data_collection.location.LocationCollectionOrchestrator
import com.pelmelix.m2sdk.data_collection.network.NetworkCollector
import com.pelmelix.m2sdk.data_collection.wifi.WifiCollectionOrchestrator
import com.pelmelix.m2sdk.external.M2SDK
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.logger.monitor_stats.LoggingEvents
import com.pelmelix.m2sdk.logger.monitor_stats.MonitorStatsLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

// Used to start the data collection.
class CollectionOrchestrator : KoinComponent {

    private val networkCollector: NetworkCollector by inject()

    private val locationOrchestrator: LocationCollectionOrchestrator by inject()

    private val wifiOrchestrator: WifiCollectionOrchestrator by inject()

    private val deviceRepository: DeviceRepository by inject()

    /**
     * Returns whether network collection started. A false result means location and wifi are never
     * started by this call. The monitor-stats counter is incremented on every call, successful or
     * not.
     */
    suspend fun startCollecting(context: Context): Boolean {
        if (ConfigurationHolder.getConfiguration().shouldSyncDevice()) {
            // The return value of the sync call is not used; the sync is only requested before the
            // collectors start.
            deviceRepository.syncDeviceAsync()
        }

        val started = networkCollector.startNetworkCollection().also {
            if (it) {
                locationOrchestrator.startCollecting(context)
                wifiOrchestrator.startCollecting()
            }
        }
        M2SDKLogger.logThreadScope("M2SDK_STARTUP", "CollectionOrchestrator \n\tstartCollecting() started: $started")
        // The flag mirrors the network start result, so a failed start sets COLLECTION_RUNNING to
        // false.
        ConfigurationHolder.getConfiguration().setFlag(ConfigFlag.COLLECTION_RUNNING, started)
        MonitorStatsLogger.increment(LoggingEvents.SDK_COLLECTION_STARTED, 1)
        return started
    }

    suspend fun restartCollection() {
        if (!M2SDK.isMonitoring()) return

        M2SDKLogger.logThread("M2SDK_STARTUP", "CollectionOrchestrator \n\trestartCollection()")
        M2SDKLogger.logThreadScope(
            "M2SDK_STARTUP",
            "CollectionOrchestrator \n\t---- restartCollection() --- queueMNSIJob "
        )
        // restart mnsi collection
        networkCollector.restartNetworkCollection()
        M2SDKLogger.i("permission_logs", "NetworkCollectionOrchestrator restarted")

        // restart location collection
        locationOrchestrator.restart()
        M2SDKLogger.i("permission_logs", "LocationCollectionOrchestrator restarted")

        // restart wifi collection
        wifiOrchestrator.restart()
        M2SDKLogger.i("permission_logs", "WifiCollectionOrchestrator restarted")
    }

    companion object {
        /**
         * Nullable, publicly settable holder; nothing in this class assigns or reads it.
         */
        var instance: CollectionOrchestrator? = null
    }
}
