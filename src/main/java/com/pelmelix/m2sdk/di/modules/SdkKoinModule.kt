/*
 * Koin module that registers the settings store, the remote config manager and the core
 * repositories as singletons, each built on its first request.
 */
package com.pelmelix.m2sdk.di.modules

import org.koin.dsl.module

val SdkKoinModule = module {
    single(definition = PreferencesModuleDefinition)
    single(definition = RemoteConfigProvider)
    single(definition = CoreServiceProvider)
}
