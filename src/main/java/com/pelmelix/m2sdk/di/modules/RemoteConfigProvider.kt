/*
 * Koin definition that creates a RemoteConfigManager; SdkKoinModule keeps a single shared instance
 * of it.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.configuration.remote_config.RemoteConfigManager
import org.koin.core.definition.Definition

val RemoteConfigProvider: Definition<RemoteConfigManager> = {
    RemoteConfigManager()
}
