/*
 * Koin definition helper that returns a new M2SDKOpsReceiver built with no arguments and no scope
 * lookups.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.core.setup.M2SDKOpsReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object OpsReceiverDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): M2SDKOpsReceiver {
        return M2SDKOpsReceiver()
    }
}
