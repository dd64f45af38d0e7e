/*
 * Reports whether this app may read usage statistics. It first checks the GET_USAGE_STATS app-op
 * for the current process uid and package.
 */
package com.pelmelix.m2sdk.permissions

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import androidx.core.content.ContextCompat

internal class UsageStatsPermissionCheck(private val context: Context) : () -> Boolean {
    override fun invoke(): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(),
            context.packageName
        )
        // An explicit app-op mode decides the answer by itself, and only MODE_ALLOWED counts as
        // true. MODE_DEFAULT falls back to whether PACKAGE_USAGE_STATS is granted.
        if (mode != AppOpsManager.MODE_DEFAULT) {
            return mode == AppOpsManager.MODE_ALLOWED
        }
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.PACKAGE_USAGE_STATS
        ) == PackageManager.PERMISSION_GRANTED
    }
}
