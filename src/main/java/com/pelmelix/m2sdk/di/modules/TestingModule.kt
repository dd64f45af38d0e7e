package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.testing.business.DataQualityValidator
import com.pelmelix.m2sdk.testing.viewmodel.TestViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin DI module for testing utilities.
 *
 * This module provides:
 * - [TestViewModel]
 * - [DataQualityValidator], which needs the cell info manager
 */
val TestingModule = module {

    // TestViewModel - ViewModel for test UI
    viewModel {
        // Koin keeps one instance per ViewModelStoreOwner.
        TestViewModel()
    }

    // DataQualityValidator - a new instance for each request
    factory {
        // The type of cellInfoManager is inferred from the constructor, so a matching definition
        // must be loaded.
        DataQualityValidator(
            cellInfoManager = get(),
        )
    }
}
