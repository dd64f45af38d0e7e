/*
 * Attaches per-activity lifecycle callbacks so callers learn when that activity is resumed or
 * stopped. register builds the callbacks object, attaches it to the given activity and returns it,
 * so the caller can later pass the same instance to unregisterIfSupported or unregisterCallbacks.
 * A null result means nothing was attached, and the optional fallback callback has already run.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Application
import android.os.Build

internal object ActivityLifecycleRegistrar {

    fun register(
        activity: Activity?,
        onStoppedCallback: (Activity) -> Unit,
        onResumedCallback: (Activity) -> Unit,
        registrationUnavailableCallback: (() -> Unit)? = null,
    ): Application.ActivityLifecycleCallbacks? {
        return when {
            activity == null -> {
                registrationUnavailableCallback?.invoke()
                null
            }
            // Activity.registerActivityLifecycleCallbacks exists only from API 29 (Q), so older
            // devices take the else branch and get the fallback callback instead.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                object : ActivityLifecycleCallbacksBase() {
                    override fun onActivityResumed(activity: Activity) {
                        super.onActivityResumed(activity)
                        onResumedCallback(activity)
                    }

                    override fun onActivityStopped(activity: Activity) {
                        super.onActivityStopped(activity)
                        onStoppedCallback(activity)
                    }
                }.also {
                    registerCallbacks(activity, it)
                }
            }
            else -> {
                registrationUnavailableCallback?.invoke()
                null
            }
        }
    }

    fun registerCallbacks(activity: Activity?, callbacks: ActivityLifecycleCallbacksBase?) {
        if (callbacks != null && activity != null) {
            // Failures are logged and swallowed, so register still returns the object even if
            // attaching it threw.
            try {
                activity.registerActivityLifecycleCallbacks(callbacks)
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        }
    }

    fun unregisterCallbacks(
        activity: Activity?,
        callbacks: Application.ActivityLifecycleCallbacks?,
    ) {
        if (callbacks != null && activity != null) {
            try {
                activity.unregisterActivityLifecycleCallbacks(callbacks)
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        }
    }

    fun unregisterIfSupported(
        activity: Activity?,
        callbacks: Application.ActivityLifecycleCallbacks?,
    ) {
        // This matches the check in register: below Q nothing was registered, and the unregister
        // method does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            unregisterCallbacks(activity, callbacks)
        }
    }
}
