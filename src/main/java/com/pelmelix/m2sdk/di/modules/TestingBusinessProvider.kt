/*
 * Koin definition that creates a TestingManager; it is registered as a factory, so each request
 * gets a new instance.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.testing.business.TestingManager
import org.koin.core.definition.Definition

val TestingBusinessProvider: Definition<TestingManager> = {
    TestingManager()
}
