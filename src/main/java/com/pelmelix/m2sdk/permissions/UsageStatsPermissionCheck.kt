package com.pelmelix.m2sdk.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Returns true only when PACKAGE_USAGE_STATS is granted; usable wherever a () -> Boolean is
 * expected.
 */
internal class UsageStatsPermissionCheck(private val context: Context) : () -> Boolean {
    override fun invoke(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.PACKAGE_USAGE_STATS
        ) == PackageManager.PERMISSION_GRANTED
    }
}
