/*
 * Supplies Koin with an NDTRepository built around the NDTDao from the scope, and calls
 * setTesting(true) on the new repository before returning it.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.business.repositories.NDTRepository
import com.pelmelix.m2sdk.database.daos.NDTDao
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object NdtRepositoryDefinition {
    operator fun invoke(scope: Scope, m2SDKParametersHolder: ParametersHolder): NDTRepository {
        return NDTRepository(
            ndtDao = scope.get<NDTDao>()
        ).apply { setTesting(true) }
    }
}
