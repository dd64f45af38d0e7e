/*
 * Supplies a TransmissionSDKReceiver to Koin in its definition-function shape, with no
 * dependencies drawn from the scope.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_transmission.TransmissionSDKReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TransmissionReceiverFactory : Function2<@ParameterName(name = "\$this\$single") Scope, @ParameterName(name = "it") ParametersHolder, TransmissionSDKReceiver> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TransmissionSDKReceiver {
        // Neither argument is read, and each call constructs a fresh receiver; any reuse comes
        // from how the definition is declared.
        return TransmissionSDKReceiver()
    }

    companion object {
        val instance = TransmissionReceiverFactory()
    }
}
