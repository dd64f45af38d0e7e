/*
 * Koin definition that resolves SDKDatabase and returns its locationLogDao(), typed as Any.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.database.SDKDatabase
import org.koin.core.definition.Definition

val LocationLogDaoProvider: Definition<Any> = {
    get<SDKDatabase>().locationLogDao()
}
