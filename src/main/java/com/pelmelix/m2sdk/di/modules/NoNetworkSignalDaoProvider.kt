/*
 * Koin definition returning the noNetworkSignalDao() of the shared SDKDatabase, typed as Any.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.database.SDKDatabase
import org.koin.core.definition.Definition

val NoNetworkSignalDaoProvider: Definition<Any> = {
    get<SDKDatabase>().noNetworkSignalDao()
}
