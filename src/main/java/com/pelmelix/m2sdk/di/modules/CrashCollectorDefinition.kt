/*
 * Supplies a Koin definition that constructs a CrashCollector without resolving any dependencies.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.logger.CrashCollector
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val CrashCollectorDefinition: Scope.(ParametersHolder) -> CrashCollector =
{ CrashCollector() }
