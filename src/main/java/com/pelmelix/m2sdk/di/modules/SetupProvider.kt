/*
 * Koin definition that creates a SetupManager, held as a single in TestingKoinModule.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.core.setup.SetupManager
import org.koin.core.definition.Definition

val SetupProvider: Definition<SetupManager> = {
    SetupManager()
}
