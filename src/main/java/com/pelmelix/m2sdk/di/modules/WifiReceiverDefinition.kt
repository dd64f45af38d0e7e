/*
 * Koin definition helper that returns a new WifiSDKReceiver without any scope lookups;
 * SdkReceiversModule registers it as a singleton.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.wifi.WifiSDKReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object WifiReceiverDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): WifiSDKReceiver {
        return WifiSDKReceiver()
    }
}
