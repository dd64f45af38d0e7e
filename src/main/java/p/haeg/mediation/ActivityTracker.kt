/*
 * Keeps a weak reference to the app's current foreground activity so other code can reach it
 * without keeping it alive. trackActivity registers lifecycle callbacks through the activity's
 * application and stores that activity. A resumed activity then replaces the reference and is
 * announced on the event bus, and a stopped or destroyed activity clears the reference only if it
 * is the one held. getCurrentActivity starts tracking from ActivityUtils.getTopActivity when
 * nothing is tracked yet, and it falls back to that lookup whenever the weak reference is empty.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

object ActivityTracker {
    /**
     * Weak, so a finished activity can still be garbage collected; get() may therefore return null
     * even while tracking.
     */
    private var currentActivityRef: WeakReference<Activity?> = WeakReference<Activity?>(null)
    /**
     * Becomes true only once an activity has actually been stored; resetTracking turns it off
     * first.
     */
    private var isTracking: AtomicBoolean = AtomicBoolean(false)

    fun trackActivity(activity: Activity?) {
        activity?.application?.registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks())
        activity?.let {
            currentActivityRef = WeakReference(it)
            isTracking.set(true)
        }
    }

    fun getCurrentActivity(): Activity? {
        if (!isTracking.get()) {
            val activity = ActivityUtils.getTopActivity()
            activity?.let { trackActivity(it) }
        }
        return currentActivityRef.get() ?: ActivityUtils.getTopActivity()
    }

    private class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        fun clearIfCurrent(funcName: String, activity: Activity?) {
            // Compares against the held activity, so a late stop of an older screen leaves the
            // newer one in place: A resumes, B resumes (ref is B), A stops, A != B, and the ref
            // stays B.
            if (currentActivityRef.get() == activity) {
                currentActivityRef.clear()
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            clearIfCurrent("onActivityStopped", activity)
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivityRef.clear()
            currentActivityRef = WeakReference(activity)

            // Publishes the WeakReference itself, so subscribers receive the reference, not a
            // strong handle to the activity.
            AdCore.getEventBus().publish(AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED, currentActivityRef)

        }

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            clearIfCurrent("onActivityDestroyed", activity)
        }
    }

    /**
     * If there is a top activity, tracking resumes from it; otherwise it stays off, and the next
     * getCurrentActivity tries the lookup again.
     */
    fun resetTracking() {
        isTracking.set(false)
        ActivityUtils.getTopActivity()?.let {
            trackActivity(it)
        } ?: run {
            isTracking.set(false)
        }
    }

    val isActivityTracked: Boolean
        get() = isTracking.get()
}
