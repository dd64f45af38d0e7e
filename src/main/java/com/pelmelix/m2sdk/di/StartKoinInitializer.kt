/*
 * Applies a DiConfig to a KoinApplication by setting its Android context and then registering its
 * modules; the context must already be set or the !! throws.
 */
package com.pelmelix.m2sdk.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

class StartKoinInitializer(
    private val config: DiConfig
) : (KoinApplication) -> Unit {

    override fun invoke(app: KoinApplication) {
        app.androidContext(
            androidContext = config.context!!
        )
        app.modules(config.modules)
    }
}
