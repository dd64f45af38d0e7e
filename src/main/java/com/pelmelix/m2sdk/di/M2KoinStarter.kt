/*
 * Fills a DiConfig with the wrapped context and AppModules.allModules when invoked as a function,
 * then logs a startup message through M2SDKLogger.
 */
package com.pelmelix.m2sdk.di

import android.content.ContextWrapper
import com.pelmelix.m2sdk.logger.M2SDKLogger

class M2KoinStarter(
    private val context: ContextWrapper
) : (DiConfig) -> Unit {

    override fun invoke(config: DiConfig) {
        config.apply {
            this.context = this@M2KoinStarter.context
            modules = AppModules.allModules
        }

        M2SDKLogger.logThread("M2SDK_STARTUP", "M2SDKDI \n\tinit()")

    }
}
