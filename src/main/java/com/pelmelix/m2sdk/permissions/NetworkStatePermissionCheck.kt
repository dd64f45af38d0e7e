/*
 * Acts as a no-argument Boolean function that returns true only when the given context holds the
 * ACCESS_NETWORK_STATE permission.
 */
package com.pelmelix.m2sdk.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

internal class NetworkStatePermissionCheck(private val context: Context) : () -> Boolean {
    override fun invoke(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_NETWORK_STATE
        ) == PackageManager.PERMISSION_GRANTED
    }
}
