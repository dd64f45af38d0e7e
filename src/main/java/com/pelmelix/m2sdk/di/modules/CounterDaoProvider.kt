/*
 * Koin definition that resolves SDKDatabase and hands out its counterDao(), typed as Any.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.database.SDKDatabase
import org.koin.core.definition.Definition

val CounterDaoProvider: Definition<Any> = {
    get<SDKDatabase>().counterDao()
}
