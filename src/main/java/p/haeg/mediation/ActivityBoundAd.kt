/*
 * Ties an ad data provider to an Activity whose class name is in classNames, and holds the
 * activity and the ad view only through weak references. refreshActivity tries the stored activity
 * or the tracker's current one. When neither matches, it subscribes to foreground-activity changes
 * so onForegroundActivityChanged can retry. A match posts ON_AD_BLOCKING_ON_DISPLAY on that
 * activity and sets registered. After that, attachActivity re-runs matching for each new activity,
 * and release undoes all of it.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import java.lang.ref.WeakReference

/**
 * Shared lifecycle plumbing for ad data providers that resolve against a
 * registered Activity class name. Provides the activity/view tracking, the
 * foreground-activity subscription, and the "blocking-on-display" notification.
 */
abstract class ActivityBoundAd(
    @JvmField protected val classNames: List<String>?,
    @JvmField protected var eventBus: EventBus2?
) : AdDataProvider {

    open override fun getAdStateInfo(): CreativeType {
        return CreativeType.UNKNOWN
    }

    open override fun isEligible(params: AdImpression): Boolean {
        return false
    }

    open override fun isActive(): Boolean {
        return true
    }

    /**
     * Yields the tracked view only when it is a ViewGroup; any other object in viewRef gives null.
     */
    open override val adView: ViewGroup?
        get() = viewRef?.get() as? ViewGroup?
    protected open val viewObject: Any?
        get() = viewRef?.get()
    protected val activity: Activity?
        get() = activityRef?.get()

    var viewRef: WeakReference<Any?>? = null
    private var activityRef: WeakReference<Activity?>? = null
    private var registered = false

    /**
     * Registers the activity if its class is one of [classNames] and posts the
     * blocking-on-display event on the tracked activity.
     */
    protected fun tryRegisterActivity(activityWeakReference: WeakReference<Activity?>?): Boolean {
        val activity: Activity? = activityWeakReference?.get()
        // A null reference, a collected activity, a null classNames or a class name not in the
        // list all fail here.
        if (activity == null || classNames?.contains(activity.javaClass.name) != true) {
            return false
        }
        // Once matched, stop waiting for foreground changes. The event runs against the
        // activityRef field, not the argument; both callers set the field to that same reference
        // first.
        unregisterForegroundListener()
        ClassUtils.runOnActivity(activityRef,
            SafeRunnable {
                eventBus?.post(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, true)
            },
            true
        )
        registered = true
        return true
    }

    override fun attachActivity(act: Activity?) {
        if (act != null) {
            activityRef = WeakReference<Activity?>(act)
            // Only a provider that has matched once re-checks a newly attached activity.
            if (registered) {
                refreshActivity()
            }
        }
    }

    private fun onForegroundActivityChanged(
        activityWeakReference: WeakReference<Activity?>
    ) {
        unregisterForegroundListener()
        activityRef = activityWeakReference
        tryRegisterActivity(activityWeakReference)
    }

    override fun refreshActivity() {
        // Falls back to the tracker's current activity when nothing is tracked or the tracked one
        // was collected. If the first attempt fails, the current activity is read again before
        // falling back to the subscription.
        if (activityRef == null || activity == null) {
            activityRef = WeakReference<Activity?>(ActivityTracker.currentActivity)
        }
        if (!tryRegisterActivity(activityRef)) {
            activityRef = WeakReference<Activity?>(ActivityTracker.currentActivity)
            if (!tryRegisterActivity(activityRef)) {
                AdCore.getInstance().subscribe(
                    AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
                    ::onForegroundActivityChanged
                )
            }
        }
    }

    override fun release() {
        unregisterForegroundListener()
        viewRef?.let {
            val localView: Any? = it.get()
            (localView as? ViewGroup)?.setOnHierarchyChangeListener(null)
            it.clear()
        }
        activityRef?.clear()
        activityRef = null
        registered = false
        // With the bus dropped, a blocking-on-display post that runs later does nothing, through
        // the safe call.
        eventBus = null
    }

    fun unregisterForegroundListener() {
        AdCore.getInstance().unsubscribe(
            AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
            ::onForegroundActivityChanged
        )
    }
}
