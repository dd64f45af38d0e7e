/*
 * Holds one Koin module, built at class load from SdkDiModule.INSTANCE's declarations.
 */
package com.pelmelix.m2sdk.di.modules;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public abstract class DiModuleSdk {
    public static final Module module = ModuleDSLKt.module$default(false, SdkDiModule.INSTANCE, 1, null);
}
