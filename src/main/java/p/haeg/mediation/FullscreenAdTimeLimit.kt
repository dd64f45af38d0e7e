package p.haeg.mediation

import android.app.Activity
import android.app.Application
import android.app.Dialog
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal abstract class FullscreenAdTimeLimit(
    eventBus: EventBus2?, val coroutineScope: CoroutineScope,
    private val mediation: AdSdk,
    val adNetwork: AdSdk,
    private val adFormat: AdFormat,
    private val classNameList: List<String>
) : FeatureAd(), EventsFeature {

    var eventBus: EventBus2? = eventBus
        private set

    /**
     * Volatile because the timer coroutine reads it and other threads may set it.
     */
    @Volatile
    var publisherTimeout: Long = 0
    private var activityRef: WeakReference<Activity>? = null
    private var dialogRef: WeakReference<Dialog>? = null
    private var timeLimitJob: Job? = null
    private var totalDuration: Long = 0
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
    override val eventsData: MutableList<EventListener<*>> = ArrayList()
    val configHelper = ConfigManager.blockListConfig


    fun onAdActivityDisplayed(activity: Activity) {
    }

    // Function triggered when ad is displayed in an activity.
    open fun onAdDisplayActivity(activity: Activity?) {

        // With no activity given, it falls back to findActivity(). The timer starts either way.
        val activityWeak = if (activity != null) {
            WeakReference(activity)
        } else {
            WeakReference(findActivity())
        }

        activityRef = activityWeak // Cache the weak reference to the activity for later use.

        // Lifecycle callbacks are registered only for an expected class, so pause and resume of
        // other activities never touch the timer.
        activityWeak.get()?.let { safeActivity ->
            if (!classNameList.contains(safeActivity.javaClass.name)) {
                // The current activity doesn't match the expected class, so report it.
                reportUnexpectedActivity(safeActivity.javaClass.name)
            } else {
                lifecycleCallbacks = ActivityLifecycleRegistrar.register(
                    safeActivity,
                    onPaused = {
                        stop(TimeLimitCancellationException())
                    },
                    onResumed = {
                        start()
                    }
                )
            }
        }

        start() // Start the ad timeout process.
    }


    // Function triggered when ad is displayed in a dialog.
    open fun onAdDisplayDialog(dialog: Dialog?) {

        val dialogWeak = if (dialog != null) {
            WeakReference(dialog) // Create a weak reference to the dialog.
        } else {
            null // Set dialogWeak to null if the dialog is null.
        }

        // A null dialog leaves any earlier dialogRef in place.
        dialogWeak?.let {
            dialogRef = it // Assign the weak reference (non-null) to 'dialogRef' for later use.
        }

        start() // Start the ad timeout process after displaying the dialog.
    }


    open fun onAdClosed(ad: Any?) {
        stop()
    }

    open fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        stop()
    }

    override fun create(onDoneCallback: () -> Unit): FeatureAd? {
        // Returns null when the time-limit config is off for this format and network, so the
        // feature is never created.
        if (!AdCore.instance.timeLimitFeatureConfig().isEnabled(adFormat, adNetwork)) return null
        super.create(onDoneCallback)
        return this
    }


    override fun fillEventsData() {
        eventsData.add(EventListener(AdEvent.ON_AD_ACTIVITY_DISPLAYED, ::onAdDisplayActivity))
        eventsData.add(EventListener(AdEvent.ON_AD_DIALOG_DISPLAYED, ::onAdDisplayDialog))
        eventsData.add(EventListener(AdEvent.ON_AD_CLOSED, ::onAdClosed))
        eventsData.add(EventListener(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
    }


    /**
     * The job is stopped before the references are cleared.
     */
    override fun releaseResources() {
        stop()
        publisherTimeout = 0
        lifecycleCallbacks = null
        activityRef?.clear()
        dialogRef?.clear()
        timeLimitJob?.cancel()
        timeLimitJob = null
        eventBus = null
    }



    /**
     * A live dialog takes precedence. If it is alive but not showing, the method returns without
     * trying an activity.
     */
    open fun forceCloseAd() {
        val dialogWeak = dialogRef?.get()
        if (dialogWeak != null) {
            if (dialogWeak.isShowing) {
                eventBus?.postWithCallback(
                    AdEvent.BEFORE_AD_FORCE_CLOSED,
                    dialogWeak
                ) {
                    performDialogForceClose()
                }
            }
            return
        }

        // With no expected classes, an activity can never match, so nothing is closed.
        if (classNameList.isEmpty()) return
        // A cleared or missing reference is replaced with the activity ActivityTracker reports
        // now.
        if (activityRef?.get() == null) {
            activityRef = WeakReference(ActivityTracker.currentActivity())
        }
        activityRef?.get()?.let { activity ->
            if (classNameList.contains(activity.javaClass.name)) {
                eventBus?.postWithCallback(
                    AdEvent.BEFORE_AD_FORCE_CLOSED,
                    activity
                ) {
                    cleanupActivity(WeakReference(activity))
                }
            } else {
                // The displayed activity is not an expected ad class, so the tracker's current
                // activity is tried instead.
                onAdActivityDisplayed(activity)
                // If the activity does not match the expected class, attempt to close the current activity
                forceCloseCurrentActivity()
            }
        } ?: run {
            // If the Ad activity is not found or is invalid.
            reportMissingAdActivity()
        }
    }

    private fun forceCloseCurrentActivity() {
        ActivityTracker.currentActivity()?.let { activity ->
            // Check if the activity matches the expected class
            if (classNameList.contains(activity.javaClass.name)) {
                eventBus?.postWithCallback(
                    AdEvent.BEFORE_AD_FORCE_CLOSED,
                    activity
                ) {
                    cleanupActivity(WeakReference(activity))
                }
            } else {
                // Report if the current activity doesn't match the expected class
                reportDifferentActivity(activity.javaClass.name)
            }
        }
    }


    private fun performDialogForceClose() {
        // Dialog.hide() must run on the main thread. Events are posted only if the dialog is still
        // reachable.
        coroutineScope.launch(Dispatchers.Main) {
            dialogRef?.get()?.let { dialog ->
                dialog.hide()
                eventBus?.post(
                    AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    publisherTimeout
                )
                eventBus?.post(
                    AdEvent.AFTER_AD_FORCE_CLOSED,
                    dialog
                )
            }
        }
    }


    /**
     * Does nothing when publisherTimeout is 0 or less, so a zero timeout disables the limit. Any
     * running job is cancelled first, so only one countdown exists at a time.
     */
    private fun start() {
        // Ensure the timeout is greater than 0
        if (publisherTimeout > 0) {
            stop()

            // Launch a coroutine to handle the timeout
            timeLimitJob = coroutineScope.launch {
                // Delay the coroutine for the remaining timeout duration
                delayWithCancellationTracking()

                // Check if the coroutine is still active before triggering the callback
                if (isActive) {
                    forceCloseAd()
                }
            }
            // Handle completion of the job (either success or cancellation)
            timeLimitJob?.invokeOnCompletion { th ->
                if (th !is TimeLimitCancellationException) finish()
            }
        }
    }


    /**
     * Waits out only what is left of the limit; publisherTimeout is in seconds. For example, a 30
     * s limit paused after 12 s stores totalDuration 12000, and the next run waits 18000 ms.
     */
    private suspend fun delayWithCancellationTracking() {
        val startTime = System.currentTimeMillis()
        try {
            delay(TimeUnit.SECONDS.toMillis(publisherTimeout) - totalDuration)
        } catch (e: CancellationException) {
            // Elapsed time is added only when the wait is cancelled. Cancelling through stop()
            // from start() adds to it too.
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            totalDuration += duration
            throw e
        }
    }

    /**
     * Cancels the running time limit job.
     */
    fun stop(cause: CancellationException? = null) {
        timeLimitJob?.cancel(cause)
        timeLimitJob = null
    }


    /**
     * Callbacks are unregistered against activityRef, not the argument. The exceeded-limit event
     * goes through the runnable given to ClassUtils.onActivityGone.
     */
    private fun cleanupActivity(activity: WeakReference<Activity>) {
        ActivityLifecycleRegistrar.unregister(
            activityRef?.get(),
            lifecycleCallbacks
        )
        lifecycleCallbacks = null
        ClassUtils.onActivityGone(activity, SafeRunnable {
            eventBus?.post(
                AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                publisherTimeout
            )
        }, false)
    }


    //region REPORTING UTILS

    private fun reportDifferentActivity(extractedActivityClassName: String) {
        reportActivityNotFound("Different Activity", extractedActivityClassName)
    }

    private fun reportUnexpectedActivity(extractedActivityClassName: String) {
        reportActivityNotFound("Different Activity for Lifecycle", extractedActivityClassName)
    }

    private fun reportActivityNotFound(mainInfo: String, extractedActivityClassName: String) {
        Logger2.log(
            ErrorType.TL_ACTIVITY_NOT_FOUND,
            "$mainInfo [${extractedActivityClassName}]\nExpected Activities[${
                classNameList.joinToString(
                    ","
                )
            }]\n",
            "Mediation [$mediation]\nAdNetwork [$adNetwork]\nAdFormat [$adFormat]\nPublisherTimeout [$publisherTimeout]\nTotalDuration [$totalDuration]"
        )
    }

    private fun reportMissingAdActivity() {
        Logger2.log(
            ErrorType.TL_ACTIVITY_NOT_FOUND,
            "Can not extract Ad Activity\nExpected Activities[${
                classNameList.joinToString(
                    ","
                )
            }]\n",
            "Mediation [$mediation]\nAdNetwork [$adNetwork]\nAdFormat [$adFormat]"
        )
    }

    //endregion REPORTING UTILS

}
