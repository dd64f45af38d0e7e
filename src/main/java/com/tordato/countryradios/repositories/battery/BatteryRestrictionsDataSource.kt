/*
 * Checks whether the app is still subject to Android battery optimizations and opens the matching
 * system screen. The Context-taking methods return early below API 23, then delegate to the
 * PowerManager check and the intent builders, which need API 23. showBatterySettings sends a
 * restricted app to the exemption request popup and an exempt one to the optimization settings
 * list.
 */
package com.tordato.countryradios.repositories.battery

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.annotation.RequiresApi
import timber.log.Timber

class BatteryRestrictionsDataSource {

    fun isBatteryRestricted(context: Context): Boolean {
        // Before API 23 there are no battery optimizations, so the app is reported as
        // unrestricted.
        if (Build.VERSION.SDK_INT < 23) return false
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return isBatteryRestricted(powerManager, context.packageName)
    }

    fun showBatterySettings(context: Context) {
        if (Build.VERSION.SDK_INT < 23) return
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val uri = Uri.fromParts("package", context.packageName, null)
        runCatching {
            val intent = if (isBatteryRestricted(powerManager, context.packageName)) {
                // not exempt yet: ask through the system popup
                getIntentSystemPopup(uri)
            } else {
                // already exempt: open the battery optimization settings
                getIntentSettings()
            }
            context.startActivity(intent)
        }.onFailure {
            // If launching the chosen intent throws, for example when no activity handles it, the
            // settings list is launched instead. A failure there is not caught and reaches the
            // caller.
            Timber.e(it, "Error requesting system popup, open settings as fallback")
            context.startActivity(getIntentSettings())
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun isBatteryRestricted(powerManager: PowerManager, packageName: String): Boolean {
        // Restricted means the package is not on the ignore-optimizations list.
        return !powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun getIntentSystemPopup(uri: Uri): Intent {
        return Intent(
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            uri
        )
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun getIntentSettings(): Intent {
        return Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
    }

}
