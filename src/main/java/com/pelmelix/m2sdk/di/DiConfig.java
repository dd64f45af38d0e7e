/*
 * Plain settings holder for dependency injection: a module list that stays empty until assigned,
 * and an Android context.
 */
package com.pelmelix.m2sdk.di;

import android.content.Context;

import java.util.List;

import kotlin.collections.CollectionsKt;
import org.koin.core.logger.Level;

public final class DiConfig {
    public List modules = CollectionsKt.emptyList();
    public Context context;

    public DiConfig() {
        Level logLevel = Level.DEBUG;
    }
}
