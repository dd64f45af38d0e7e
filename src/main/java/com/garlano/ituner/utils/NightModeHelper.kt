/*
 * Applies the saved night-mode preference across the app through AppCompatDelegate: auto follows
 * the system, yes forces dark mode and no forces light mode.
 */
package com.garlano.ituner.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.garlano.itunerlib.StringResources

object NightModeHelper {
    fun applyNightMode(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing preference counts as yes, and any other stored value leaves the current
        // default night mode unchanged.
        when (prefs.getString(
            context.getString(StringResources.prefKeyNightMode),
            "yes" // default
        )) {
            "auto" -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
            "yes" -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            "no" -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
    }
}
