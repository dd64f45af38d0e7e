/*
 * Koin definition that resolves SDKDatabase and hands out its networkDiagnosticsDao(), exposed as
 * Any.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.database.SDKDatabase
import org.koin.core.definition.Definition

val NetworkDiagnosticsDaoProvider: Definition<Any> = {
    get<SDKDatabase>().networkDiagnosticsDao()
}
