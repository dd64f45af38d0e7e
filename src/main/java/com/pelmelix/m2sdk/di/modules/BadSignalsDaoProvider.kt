/*
 * Koin definition that resolves the shared SDKDatabase and returns its badSignalsDao(), typed as
 * Any.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.database.SDKDatabase
import org.koin.core.definition.Definition

val BadSignalsDaoProvider: Definition<Any> = {
    get<SDKDatabase>().badSignalsDao()
}
