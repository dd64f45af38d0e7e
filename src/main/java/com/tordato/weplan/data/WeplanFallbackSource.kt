/*
 * Used when tracking is disabled: refreshState always calls WeplanSdk.disable, and isActive
 * reports WeplanSdk.isSdkProcess for the application.
 */
package com.tordato.weplan.data

import android.app.Application
import com.zalrobex.weplansdk.WeplanSdk

class WeplanFallbackSource(private val application: Application) : WeplanSource {

    override fun isActive(): Boolean {
        return WeplanSdk.isSdkProcess(application)
    }

    override fun refreshState() {
        WeplanSdk.disable(application)
    }
}
