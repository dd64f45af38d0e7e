/*
 * Reads this app's own PackageInfo through whichever PackageManager overload the running API level
 * offers. It also runs tasks so that any Throwable is recorded to Firebase Crashlytics instead of
 * propagating. getPackageInfo2 just delegates to the compat version.
 */
package com.garlano.ituner

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.google.firebase.crashlytics.FirebaseCrashlytics

object AppUtils {
    fun getPackageInfo2(context: Context): PackageInfo {
        return getPackageInfoCompat(context)
    }

    fun getPackageInfoCompat(context: Context): PackageInfo {
        // The PackageInfoFlags overload exists only from Android 13 (TIRAMISU); older levels need
        // the int overload, and flags are 0 in both branches.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0L))
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
    }

    /**
     * Errors are caught as well as exceptions, and the caller gets no signal that the task failed.
     */
    fun runSafely(task: () -> Unit) {
        try {
            task()
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
