/*
 * Koin definition that builds a TestingRunner, created anew on every request because it is
 * registered as a factory.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.testing.business.TestingRunner
import org.koin.core.definition.Definition

val TestingFactoryProvider: Definition<TestingRunner> = {
    TestingRunner()
}
