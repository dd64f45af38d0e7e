/*
 * Wraps a bean definition in a new d instance, passes that instance to the module's f method, and
 * returns the same instance to the caller.
 */
package com.pelmelix.m2sdk.di.modules;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.module.Module;

public abstract class InstanceFactoryHelper {
    public static org.koin.core.instance.d createInstanceFactory(BeanDefinition beanDefinition, Module module) {
        org.koin.core.instance.d instanceFactory = new org.koin.core.instance.d(beanDefinition);
        module.f(instanceFactory);
        return instanceFactory;
    }
}
