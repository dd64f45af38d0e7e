/*
 * Koin definition that wraps the SharedPreferences bound under the qualifier "sdk_preferences" in
 * a SettingsStore; that qualified binding must be registered somewhere.
 */
package com.pelmelix.m2sdk.di.modules

import android.content.SharedPreferences
import com.pelmelix.m2sdk.core.SettingsStore
import org.koin.core.definition.Definition
import org.koin.core.qualifier.named

val PreferencesModuleDefinition: Definition<SettingsStore> = {
    SettingsStore(get<SharedPreferences>(named("sdk_preferences")))
}
