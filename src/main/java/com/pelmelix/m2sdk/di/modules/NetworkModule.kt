/*
 * Supplies a Koin module body that declares NetworkFactory as a root-scope singleton built by
 * NetworkClientFactory, so Koin creates it once and caches it. The instance factory is made by
 * InstanceFactoryHelper from the BeanDefinition together with the module.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.network.NetworkFactory
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

/**
 * The getter yields a new lambda on each read. The NetworkFactory declared here is the unqualified
 * binding that every API client factory resolves through Scope.get.
 */
val networkModule: Function1<Module, Unit>
    get() = { it: Module ->
        val definition = NetworkClientFactory.instance
        val qualifier = ScopeRegistry.rootScopeQualifier
        val singleInstanceFactory = InstanceFactoryHelper.createSingleInstanceFactory(
            BeanDefinition(qualifier, NetworkFactory::class, null, definition, Kind.Singleton, emptyList()),
            it
        )

        // Eager creation only when the module was declared with createdAtStart
        if (it.e()) {
            it.g(singleInstanceFactory)
        }

        KoinDefinition(it, singleInstanceFactory)
        Unit
    }
