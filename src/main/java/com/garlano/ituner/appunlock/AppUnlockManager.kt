/*
 * Keeps the app's unlocked state as one boolean preference, which reads as locked when it is
 * unset. relock clears the flag unless the device manufacturer string matches one value, in which
 * case the state is left as it is.
 */
package com.garlano.ituner.appunlock

import android.app.Application
import android.os.Build
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import java.util.Locale

class AppUnlockManager(private val application: Application) : UnlockRepository {

    override fun isUnlocked() =
        PreferenceHelper.getBoolean(application, StringResources.prefKeyAppUnlocked, false)

    override fun unlock() = PreferenceHelper.putBoolean(application, StringResources.prefKeyAppUnlocked, true)

    override fun relock() {
        // The English locale keeps the lowercase result the same whatever the device language is.
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        if (manufacturer == "huawei") {
            // Huawei devices are never relocked
        } else {
            PreferenceHelper.putBoolean(application, StringResources.prefKeyAppUnlocked, false)
        }
    }
}
