/*
 * Checks whether this app is still subject to Android battery optimization and opens the system
 * screens for exempting it. needsBatteryExemption and requestExemption both get the PowerManager
 * from a Context and pass it to isBatteryOptimized; requestExemption uses that answer to choose
 * between the per-app request dialog and the general settings list.
 */
package com.tordato.countryradios.repositories.battery

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import timber.log.Timber

object BatteryOptimizations {
    fun ignoreOptimizationSettingsIntent(): Intent =
        Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)

    fun requestIgnoreIntent(packageUri: Uri): Intent =
        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri)

    fun needsBatteryExemption(context: Context): Boolean {
        return isBatteryOptimized(
            context.getSystemService(Context.POWER_SERVICE) as PowerManager,
            context.packageName
        )
    }

    fun isBatteryOptimized(powerManager: PowerManager, packageName: String): Boolean {
        // True when the package is not on the system's ignore list, so optimizations still apply
        // to it.
        return !powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    fun requestExemption(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageUri = Uri.fromParts("package", context.packageName, null)
        try {
            val intent = when {
                isBatteryOptimized(powerManager, context.packageName) ->
                    requestIgnoreIntent(packageUri)
                else ->
                    ignoreOptimizationSettingsIntent()
            }
            context.startActivity(intent)
        } catch (ex: Throwable) {
            Timber.e(ex, "Error requesting system popup, open settings as fallback")
            context.startActivity(ignoreOptimizationSettingsIntent())
        }
    }
}
