/*
 * Registers one shared CrashCollector and one shared CrashRepository in a Koin module, each
 * created on first request.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.business.repositories.CrashRepository
import com.pelmelix.m2sdk.logger.CrashCollector
import org.koin.dsl.module

internal val SdkDiModule = module {
    single<CrashCollector> {
        CrashCollector()
    }

    single<CrashRepository> {
        CrashRepository()
    }
}
