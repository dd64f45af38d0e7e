/*
 * Koin definition that resolves SDKDatabase and returns its wifiConnectivityDao(), typed as Any.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.database.SDKDatabase
import org.koin.core.definition.Definition

val WifiConnectivityDaoProvider: Definition<Any> = {
    get<SDKDatabase>().wifiConnectivityDao()
}
