/*
 * Holds two Koin modules built at class load: one from NetworkModule, the other from
 * ApiClientsModule.
 */
package com.pelmelix.m2sdk.di.modules;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public abstract class DiModuleNetwork {
    public static final Module module = ModuleDSLKt.module$default(false, NetworkModule.INSTANCE, 1, null);
    public static final Module secondaryModule = ModuleDSLKt.module$default(false, ApiClientsModule.INSTANCE, 1, null);
}
