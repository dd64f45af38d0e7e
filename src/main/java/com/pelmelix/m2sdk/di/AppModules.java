/*
 * Gathers the SDK's Koin modules from the di.modules holders into one list, built once at class
 * initialisation so that a caller can load them in one step.
 */
package com.pelmelix.m2sdk.di;

import com.pelmelix.m2sdk.di.modules.DiModuleSdk;
import com.pelmelix.m2sdk.di.modules.DiModuleSdkKoin;
import com.pelmelix.m2sdk.di.modules.DiModuleTestingKoin;
import com.pelmelix.m2sdk.di.modules.DiModuleSpeedTest;
import com.pelmelix.m2sdk.di.modules.DiModuleTesting;
import com.pelmelix.m2sdk.di.modules.DiModuleStorage;
import com.pelmelix.m2sdk.di.modules.DiModuleMonitorStats;
import com.pelmelix.m2sdk.di.modules.DiModuleNetwork;
import com.pelmelix.m2sdk.di.modules.DiModuleReceivers;
import com.pelmelix.m2sdk.di.modules.DiModuleDataCollection;
import com.pelmelix.m2sdk.di.modules.DiModuleRepository;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class AppModules {
    /**
     * Read-only list of thirteen Koin Module objects in the order written; it includes both
     * network modules and both storage modules.
     */
    public static final List allModules;

    static {
        allModules = CollectionsKt.listOf(DiModuleSdkKoin.module, DiModuleNetwork.module, DiModuleNetwork.secondaryModule, DiModuleRepository.module,
                DiModuleStorage.module, DiModuleStorage.secondaryModule, DiModuleTesting.module, DiModuleTestingKoin.module, DiModuleDataCollection.module,
                DiModuleReceivers.module, DiModuleSpeedTest.module, DiModuleMonitorStats.module, DiModuleSdk.module);
    }
}
