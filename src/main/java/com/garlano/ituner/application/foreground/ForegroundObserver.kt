/*
 * Counts started activities across the app through activity lifecycle callbacks, so that a
 * subclass hears once when the first counted activity starts and once when the last one stops.
 * register attaches a LifecycleCallbacks instance to the Application, and that instance updates
 * the observer's shared counter. An activity whose exact class is in ignoredActivities is skipped
 * on both start and stop.
 */
package com.garlano.ituner.application.foreground

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger

/**
 * Wrapper class to observer when the app is consider"in foreground" or "in background"
 *
 * It is also able to ignore a list of activities
 */
abstract class ForegroundObserver {
    /**
     * Number of started, non-ignored activities; it is changed only through the atomic increment
     * and decrement calls in LifecycleCallbacks.
     */
    private val activeCount = AtomicInteger(0)
    /**
     * Matched by exact runtime class, so a subclass of a listed activity is still counted.
     */
    var ignoredActivities = emptyList<Class<*>>()

    abstract fun onBackgrounded(activity: Activity)
    abstract fun onForegrounded(activity: Activity)

    companion object {
        fun register(application: Application, observer: ForegroundObserver) {
            application.registerActivityLifecycleCallbacks(
                LifecycleCallbacks(observer)
            )
        }

        class LifecycleCallbacks(private val observer: ForegroundObserver): Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

            override fun onActivityStarted(activity: Activity) {
                if (activity.javaClass in observer.ignoredActivities) return
                // Only the 0 to 1 step fires. Moving from activity A to B starts B before A stops,
                // so the count goes 1, 2, 1 and neither callback fires.
                if (observer.activeCount.incrementAndGet() == 1) {
                    observer.onForegrounded(activity)
                }
            }

            override fun onActivityResumed(activity: Activity) = Unit

            override fun onActivityPaused(activity: Activity) = Unit

            override fun onActivityStopped(activity: Activity) {
                if (activity.javaClass in observer.ignoredActivities) return
                // Fires only when the count drops back to 0, after the last counted activity
                // stops.
                if (observer.activeCount.decrementAndGet() == 0) {
                    observer.onBackgrounded(activity)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

            override fun onActivityDestroyed(activity: Activity) = Unit
        }
    }
}
