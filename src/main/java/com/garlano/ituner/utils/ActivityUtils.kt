package com.garlano.ituner.utils

import android.app.Activity

object ActivityUtils {
    /** Readies the first screen: the saved night mode is applied before it draws. */
    fun setup(activity: Activity) {
        NightModeHelper.applyNightMode(activity)
    }
}
