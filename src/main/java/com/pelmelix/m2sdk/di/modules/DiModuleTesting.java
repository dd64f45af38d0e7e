/*
 * Holds one Koin module, built at class load from TestingModule.INSTANCE's declarations.
 */
package com.pelmelix.m2sdk.di.modules;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public abstract class DiModuleTesting {
    public static final Module module = ModuleDSLKt.module$default(false, TestingModule.INSTANCE, 1, null);
}
