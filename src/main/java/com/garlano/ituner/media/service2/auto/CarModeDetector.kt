/*
 * Reads the system UI mode type and reports whether it equals the car type, logging the result.
 * Nothing is cached, so each call gives a fresh answer.
 */
package com.garlano.ituner.media.service2.auto

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import timber.log.Timber

/**
 * Detects whether the device is currently in car mode.
 */
object CarModeDetector {

    @JvmStatic
    fun isCarMode(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        val isCar = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_CAR
        if (isCar) {
            Timber.d("Running in Car mode")
        } else {
            Timber.d("Running in a non-Car mode")
        }
        return isCar
    }
}
