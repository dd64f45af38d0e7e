/*
 * Supplies a LocationSDKReceiver to Koin in its definition-function shape, without needing
 * anything from the scope.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.location.LocationSDKReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class LocationReceiverFactory : Function2<@ParameterName(name = "\$this\$single") Scope, @ParameterName(name = "it") ParametersHolder, LocationSDKReceiver> {
    override fun invoke(p1: Scope, p2: ParametersHolder): LocationSDKReceiver {
        // Neither the scope nor the parameters are read, and each call constructs a fresh
        // receiver; any reuse comes from how the definition is declared.
        return LocationSDKReceiver()
    }

    companion object {
        val instance = LocationReceiverFactory()
    }
}
