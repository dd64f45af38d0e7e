/*
 * Koin definition returning the crashDao() of the shared SDKDatabase, exposed as Any.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.database.SDKDatabase
import org.koin.core.definition.Definition

val CrashDaoProvider: Definition<Any> = {
    get<SDKDatabase>().crashDao()
}
