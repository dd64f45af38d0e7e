package com.garlano.coreprovider.consent

import android.app.Application
import android.content.pm.ApplicationInfo

internal object DebugUtils {
    fun isDebugEnabled(application: Application): Boolean =
        (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
