/*
 * Removes stored device identifiers from two private shared-preference files. Each function does
 * nothing when the context is null, and apply writes the change asynchronously.
 */
package com.pelmelix.m2sdk.utils

import android.content.Context

internal fun clearServerDeviceId(context: Context?) {
    context?.apply {
        getSharedPreferences("ServerIds", Context.MODE_PRIVATE)
                .edit()
                .remove("device_id")
                .apply()
    }
}

internal fun clearDeviceGuid(context: Context?) {
    context?.apply {
        getSharedPreferences("com.pelmelix.m2appinsight.sdk.vo.deviceinfo", Context.MODE_PRIVATE)
                .edit()
                .remove("deviceGuid")
                .apply()
    }
}
