/*
 * Koin module that exposes the private sdk-settings preferences file as a singleton, which callers
 * must request with the sdk_preferences qualifier.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.qualifier.named
import org.koin.dsl.module

val SharedPreferencesModule = module {
    single<SharedPreferences>(named("sdk_preferences")) {
        val context = get<Context>()
        context.getSharedPreferences("sdk-settings", Context.MODE_PRIVATE)
    }
}
