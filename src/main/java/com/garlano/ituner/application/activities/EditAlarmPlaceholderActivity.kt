package com.garlano.ituner.application.activities

import android.app.Activity
import android.os.Bundle

/**
 * Opened from the system alarm clock entry of a scheduled wake-up alarm: starts the app and closes.
 */
class EditAlarmPlaceholderActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }
}
