/*
 * Declares a Koin module that registers five receiver types as singletons. Three are constructed
 * inline, and two go through their definition objects, which receive the scope and the parameters
 * holder.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.core.setup.M2SDKOpsReceiver
import com.pelmelix.m2sdk.core.setup.ZombieInitializationSDKReceiver
import com.pelmelix.m2sdk.data_collection.location.LocationSDKReceiver
import com.pelmelix.m2sdk.data_transmission.TransmissionSDKReceiver
import org.koin.dsl.module

/**
 * Registers the SDK broadcast receivers as Koin singletons.
 */
internal val SdkReceiversModule = module {
    single {
        ZombieInitializationSDKReceiver()
    }
    single {
        TransmissionSDKReceiver()
    }
    single {
        LocationSDKReceiver()
    }
    // Inside single, this is the Koin Scope and it is the ParametersHolder, which matches the
    // invoke signature of the definition objects.
    single { WifiReceiverDefinition(this, it) }
    single {
        OpsReceiverDefinition(this, it)
    }
}
