/*
 * Receives telephony events for one subscription through the TelephonyCallback listener interfaces
 * and relays each one to the NetworkCollectionManager, tagged with the subscription id given at
 * construction. Each handler first writes a debug line to one logger and info lines to a
 * phone-state logger. It then queues the manager update through CoroutineScopes.enqueueMnsiTask
 * rather than calling the manager inline. The queued work is either a lambda or a job object that
 * takes this callback as owner. Cell info is the exception: it is handed to the manager directly
 * and is also queued as a job.
 */
package com.pelmelix.m2sdk.data_collection.network

import android.content.Context
import android.telephony.CellInfo
import android.telephony.CellLocation
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import com.pelmelix.m2sdk.coroutines.CoroutineScopes
import com.pelmelix.m2sdk.logger.M2SDKLogger

internal class NetworkTelephonyCallback(
    val manager: NetworkCollectionManager,
    val subscriptionId: Int,
    context: Context
) :
    TelephonyCallback(),
    TelephonyCallback.CellInfoListener,
    TelephonyCallback.CellLocationListener,
    TelephonyCallback.ServiceStateListener,
    TelephonyCallback.SignalStrengthsListener,
    TelephonyCallback.DisplayInfoListener,
    TelephonyEventListener {

    /**
     * Logger for debug lines. The tag for each line is passed separately at every log call.
     */
    private val logger: M2SDKLogger = M2SDKLogger.getLogger("MNSI")
    /**
     * Second logger for info lines that record each event and its full value, so raw phone state
     * can be read apart from the debug output.
     */
    private val phoneStateLogger: M2SDKLogger = M2SDKLogger.getLogger("PHONE_STATE_LOGS")

    override fun onCellInfoChanged(cellInfo: List<CellInfo>) {
        logger.d(
            "MNSI_BUILDER",
            "TelephonyCallbackMin31 onCellInfoChanged Subscriber $subscriptionId"
        )
        phoneStateLogger.i(
            "PHONE_STATE",
            "TelephonyCallbackMin31 onCellInfoChanged Subscriber $subscriptionId"
        )
        phoneStateLogger.i("PHONE_STATE", "                                                    CellInfo: $cellInfo")
        // Cell info is the only event passed to the manager inline, on the thread that calls this
        // callback, before the queued job is also built from it.
        manager.updateCellInfo(subscriptionId, cellInfo)
        // The job receives this callback as owner, through which it can read the public manager
        // and subscriptionId.
        CoroutineScopes.enqueueMnsiTask(CellInfoUpdateJob(this, cellInfo))
    }

    override fun onCellLocationChanged(location: CellLocation) {
        logger.d(
            "MNSI_BUILDER",
            "TelephonyCallbackMin31 onCellLocationChanged Subscriber $subscriptionId"
        )
        phoneStateLogger.i("PHONE_STATE", "TelephonyCallbackMin31 onCellLocationChanged Subscriber $subscriptionId")
        phoneStateLogger.i("PHONE_STATE", "                                                    CellLocation: $location")
        // Unlike cell info, the location reaches the manager only through the queued job, not by a
        // direct call.
        CoroutineScopes.enqueueMnsiTask(CellLocationUpdateJob(this, location))
    }

    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        logger.d(
            "MNSI_BUILDER",
            "TelephonyCallbackMin31 onDisplayInfoChanged Subscriber $subscriptionId"
        )
        phoneStateLogger.i("PHONE_STATE", "TelephonyCallbackMin31 onDisplayInfoChanged Subscriber $subscriptionId")
        phoneStateLogger.i("PHONE_STATE", "                                                      TelephonyDisplayInfo: $telephonyDisplayInfo")
        // The lambda captures subscriptionId and this event's display info object, so the update
        // uses these values whenever the queued task runs.
        CoroutineScopes.enqueueMnsiTask {
            manager.updateDisplayInfo(subscriptionId, telephonyDisplayInfo)
        }
    }

    override fun onServiceStateChanged(serviceState: ServiceState) {
        logger.d(
            "MNSI_BUILDER",
            "TelephonyCallbackMin31 onServiceStateChanged Subscriber $subscriptionId"
        )
        phoneStateLogger.i("PHONE_STATE", "TelephonyCallbackMin31 onServiceStateChanged Subscriber $subscriptionId")
        phoneStateLogger.i("PHONE_STATE", "                                                        ServiceState: $serviceState")
        CoroutineScopes.enqueueMnsiTask {
            manager.updateServiceState(subscriptionId, serviceState)
        }
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        logger.d(
            "MNSI_BUILDER",
            "TelephonyCallbackMin31 onSignalStrengthsChanged Subscriber $subscriptionId $signalStrength"
        )
        phoneStateLogger.i("PHONE_STATE", "TelephonyCallbackMin31 onSignalStrengthsChanged Subscriber $subscriptionId")
        phoneStateLogger.i("PHONE_STATE", "                                                           SignalStrength: $signalStrength")
        CoroutineScopes.enqueueMnsiTask {
            manager.updateSignalStrength(subscriptionId, signalStrength)
        }
    }
}
