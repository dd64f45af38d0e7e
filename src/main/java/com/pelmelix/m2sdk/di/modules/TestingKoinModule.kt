/*
 * Koin module in which the data transmission and setup managers are shared singletons, while the
 * testing manager and runner are rebuilt on each request.
 */
package com.pelmelix.m2sdk.di.modules

import org.koin.dsl.module

val TestingKoinModule = module {
    single(definition = DataTransmissionProvider)
    single(definition = SetupProvider)
    factory(definition = TestingBusinessProvider)
    factory(definition = TestingFactoryProvider)
}
