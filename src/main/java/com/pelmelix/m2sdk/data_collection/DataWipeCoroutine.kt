package com.pelmelix.m2sdk.data_collection

import android.content.Context
import com.pelmelix.m2sdk.configuration.M2InternalConfiguration

/**
 * Coroutine that wipes data after a specific action. This can either be an SDK wipe or a server side wipe.
 */
internal class DataWipeCoroutine(private val orchestrator: DataWipeOrchestrator, private val context: Context) {

    /**
     * needsServerWipe is read again after wipeServer, so if the server wipe clears that state, the
     * local wipe runs in the same pass.
     */
    suspend fun run() {
        if (M2InternalConfiguration.getInstance().needsServerWipe()) {
            orchestrator.wipeServer(context)
        }
        if (M2InternalConfiguration.getInstance().getSDKLocalDataNeedsWipe() && !M2InternalConfiguration.getInstance().needsServerWipe()) {
            // Local data is only wiped once no server wipe is pending
            orchestrator.wipeLocal(context)
        }
    }
}
