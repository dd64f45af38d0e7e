/*
 * Holds two Koin modules built in the static initialiser: the main one from DatabaseModule and the
 * secondary one from SharedPreferencesModule.
 */
package com.pelmelix.m2sdk.di.modules;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public abstract class DiModuleStorage {
    public static final Module module;
    public static final Module secondaryModule;

    static {
        module = ModuleDSLKt.module$default(false, DatabaseModule.INSTANCE, 1, null);
        secondaryModule = ModuleDSLKt.module$default(false, SharedPreferencesModule.INSTANCE, 1, null);
    }
}
