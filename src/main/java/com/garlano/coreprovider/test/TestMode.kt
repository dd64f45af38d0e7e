package com.garlano.coreprovider.test

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * Test mode is on in debuggable builds.
 */
object TestMode {
    fun isEnabled(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
