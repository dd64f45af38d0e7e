/*
 * Koin definition that builds a CrashRepository around a CrashDao resolved from the calling scope
 * at creation time, so a CrashDao binding must be registered.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.business.repositories.CrashRepository
import com.pelmelix.m2sdk.database.daos.CrashDao
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val CrashRepositoryDefinition: Scope.(ParametersHolder) -> CrashRepository =
{ CrashRepository(this.get<CrashDao>()) }
