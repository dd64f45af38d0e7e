/*
 * Gives each Application.ActivityLifecycleCallbacks method an empty default body, so an
 * implementing class overrides only the lifecycle events it reacts to and inherits no-ops for the
 * rest.
 */
package com.garlano.ituner.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

interface ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
