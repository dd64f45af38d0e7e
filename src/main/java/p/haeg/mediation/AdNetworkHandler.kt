/*
 * Base handler that turns an ad network's lifecycle callbacks (load, show, click, close) into
 * events on the per-ad eventDispatcher. For full-screen formats it also finds the activity showing
 * the ad. It checks the shown view first, then the tracked current activity, against the
 * configured class names. If neither matches, it waits for foreground-activity changes on the app
 * event bus. destroy unsubscribes that listener, releases params, extraction and features, and
 * sets features to null, so later feature calls do nothing.
 */
package p.haeg.mediation

import android.app.Activity
import java.lang.ref.WeakReference

abstract class AdNetworkHandler(
    val adNetworkParams: AdNetworkParams,
    features: FeatureManager?
) : AdNetworkAdapter {

    override val params: AdNetworkParams
        get() = adNetworkParams

    /**
     * Set to null by destroy, so every later use through ?. becomes a no-op after teardown.
     */
    var features: FeatureManager? = features
        private set

    val taskQueue: WebViewExtractor = WebViewExtractor()
    var eventDispatcher: EventBus2 = params.eventDispatcher()
        private set

    /**
     * Read from features on each access; it is null after destroy or when no list is configured,
     * which makes isActivityAllowed return false.
     */
    private val activityClassNames: List<String>?
        get() = features?.featuresParams?.displayActivityClassNames

    override fun showAd(view: Any?) {
        notifyAdDisplayed(view)
    }

    /**
     * Handles ad view when it is displayed, checking activity compatibility and foreground state
     */
    private fun handleAdView(adNetworkView: Any?) {
        // Stops early unless at least one listed class can be loaded in the app; a null or empty
        // list ends here, so neither a displayed event nor a foreground subscription happens.
        if (!containsAllowedActivity(activityClassNames)) return

        if (adNetworkView is Activity && isActivityAllowed(adNetworkView)) {
            onAdActivityDisplayed(adNetworkView)
            return
        }

        // Fallback when the shown view is not itself an allowed Activity, for example when a plain
        // view is passed to showAd.
        val currentActivity = ActivityTracker.instance.currentActivity
        if (isActivityAllowed(currentActivity)) {
            onAdActivityDisplayed(currentActivity)
            return
        }
        // Neither candidate matched, so the display activity is looked for later.
        showWhenForeground()
    }

    /**
     * Reports the foreground activity right away when activity tracking is off,
     * otherwise waits for the foreground activity to change.
     */
    private fun showWhenForeground() {
        // Unlike the other paths, this one skips isActivityAllowed and may pass a null activity
        // on.
        if (!ActivityTracker.instance.isActivityTracked()) {
            val currentActivity: Activity? = ActivityUtils.foregroundActivity()
            onAdActivityDisplayed(currentActivity)
        } else {
            // The subscription stays until an allowed activity arrives or destroy unsubscribes it.
            AdCore.appEventBus().subscribe(
                AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
                ::onForegroundActivityChanged
            )
        }
    }

    /**
     * Handles foreground activity change events
     */
    private fun onForegroundActivityChanged(weakRefActivity: WeakReference<Activity>?) {
        weakRefActivity?.get()?.apply {
            if (isActivityAllowed(this)) {
                // Unsubscribing before reporting makes each subscription report at most one
                // activity; later changes are ignored.
                unregisterForegroundListener()
                onAdActivityDisplayed(this)
            }
        }
    }

    /**
     * Unregisters previous listener if any.
     */
    private fun unregisterForegroundListener() {
        // Bound references to the same function on the same receiver are equal in Kotlin, which
        // lets this reference match the one given to subscribe.
        AdCore.appEventBus()
            .unsubscribe(
                AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
                ::onForegroundActivityChanged
            )
    }

    /**
     * Checks if the activity is allowed to display ads
     */
    private fun isActivityAllowed(activity: Activity?): Boolean {
        // Matches the exact runtime class name, so a subclass of a listed activity or a null
        // activity gives false.
        return activityClassNames?.contains(activity?.javaClass?.name) ?: false
    }

    /**
     * Checks if any of the listed activity classes is available
     */
    private fun containsAllowedActivity(activityClassNameList: List<String>?): Boolean {
        return activityClassNameList?.any { ClassUtils.isClassAvailable(it) } == true
    }

    /**
     * Sends event when the activity that displays the ad is detected
     */
    open fun onAdActivityDisplayed(activity: Activity?) {
        eventDispatcher.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The user-consumed check uses the mediator's ad view, not the adNetworkView argument.
        trackUserConsumed(params.mediatorExtraData().adView())
        eventDispatcher.post(AdEvent.ON_AD_LOADED, adNetworkView)
    }

    override fun onAdClicked() {
        eventDispatcher.post(AdEvent.ON_AD_CLICKED, true)
    }

    override fun onAdClosed() {
        // The features action runs before the close event is posted.
        features?.triggerHlAction()
        eventDispatcher.post(AdEvent.ON_AD_CLOSED, null)
    }

    override fun destroy() {
        // Done first, so no foreground callback stays registered once params and features are
        // released.
        unregisterForegroundListener()
        params.release()
        taskQueue.cancelExtraction()
        features?.release()
        features = null
    }

    override fun pause() {
        features?.closeFormatAd()
    }

    open fun onResume(){
    }

    open fun onDestroy(){
    }

    private fun notifyAdDisplayed(view: Any?) {
        // Order is user-consumed check, displayed event, then for full-screen formats the activity
        // lookup, which may post ON_AD_ACTIVITY_DISPLAYED now or later.
        trackUserConsumed(params.mediatorExtraData().adView())
        eventDispatcher.post(AdEvent.ON_AD_DISPLAYED, view)
        if (params.mediatorExtraData().adFormat().isFullScreenFormat()) {
            handleAdView(view)
        }
    }


    private fun trackUserConsumed(view: Any?) {
        // Posted on the app-wide bus, not this ad's dispatcher.
        if (ViewUtils.isUserConsumed(view)) AdCore.appEventBus()
            .post(AdEvent.APP_ON_USER_CONSUMED, view)
    }
}
