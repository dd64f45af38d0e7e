package com.garlano.ituner

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.garlano.coreprovider.ads.AdsInitializer
import com.garlano.coreprovider.ads.networks.mintegral.MintegralHelper
import com.garlano.coreprovider.ads.networks.mobilefuse.MobileFuseHelper
import com.garlano.coreprovider.ads.networks.pubmatic.PubMaticHelper
import com.garlano.coreprovider.ads.networks.tappx.TappxHelper
import com.garlano.coreprovider.ads.networks.unityads.UnityAdsHelper
import com.garlano.coreprovider.ads.networks.vungle.VungleGdprManager
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentSettings
import com.garlano.iabtcf.utils.IabTcfUtils
import com.garlano.ituner.ad.AppOpenAdManager
import com.garlano.ituner.application.ActivityLifecycleListener
import com.garlano.ituner.application.AppConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.metrics.Trace
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class BaseApplication : Application() {

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /** Startup trace, started on the first created activity and released once every activity is stopped. */
    private var startTrace: Trace? = null

    /** Delay in seconds before an eligible activity closes itself; values below 5 disable it. */
    private var autoCloseSeconds: Int = 0

    private fun showAppOpenAd(activity: Activity) {
        AppOpenAdManager.AdGate.showAdIfAvailable(activity)
    }

    private fun configureAdNetworks() {
        runSafely {
            PubMaticHelper.setAppStoreUrl(AppConfig.appStoreUrl)
        }
        runSafely {
            VungleGdprManager.initialize()
        }
    }

    // Foreground/background logging

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            FirebaseCrashlytics.getInstance().log("Lifecycle app created")
        }

        override fun onPause(owner: LifecycleOwner) {
            FirebaseCrashlytics.getInstance().log("Lifecycle app paused (background)")
        }

        override fun onResume(owner: LifecycleOwner) {
            FirebaseCrashlytics.getInstance().log("Lifecycle app resumed (foreground)")
        }
    }

    private val adConsentListener: ConsentListener = object : ConsentListener {
        override fun onConsentUpdated(value: Boolean) {
        }

        override fun onConsentNotRequired(value: Boolean) {
        }

        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            // Every consent result reopens the ad gate and passes the new TC string to the ad
            // initializer.
            AppOpenAdManager.AdGate.resetAdGate()
            AdsInitializer.onTcStringChanged(result.consentString)
        }
    }

    private val mintegralConsentListener: ConsentListener = object : ConsentListener {
        override fun onConsentNotRequired(value: Boolean) {
            runSafely {
                MintegralHelper.setConsentNotRequired(this@BaseApplication, value)
            }
        }

        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            val hasConsent = result.hasConsent
            runSafely {
                MintegralHelper.setConsent(this@BaseApplication, hasConsent)
            }
        }
    }

    private val mobileFuseConsentListener: ConsentListener = object : ConsentListener {
        override fun onConsentNotRequired(value: Boolean) {
            runSafely {
                MobileFuseHelper.setConsentNotRequired(value)
            }
        }

        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            runSafely {
                MobileFuseHelper.setConsent(result.hasConsent)
            }
        }
    }

    private val pubMaticConsentListener: ConsentListener = object : ConsentListener {
        override fun onConsentNotRequired(value: Boolean) {
            runCatching {
                PubMaticHelper.setConsentNotRequired(value)
            }.onFailure { e ->
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            runSafely {
                PubMaticHelper.setConsent(true, result.consentString)
            }
        }
    }

    private val tappxConsentListener: ConsentListener = object : ConsentListener {
        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            runSafely {
                TappxHelper.setConsent(this@BaseApplication, true, result.hasConsent, result.consentString)
            }
        }
    }

    private val unityAdsConsentListener: ConsentListener = object : ConsentListener {
        override fun onConsentNotRequired(value: Boolean) {
            // Runs on the main dispatcher no matter which thread delivers the consent callback.
            GlobalScope.launch(Dispatchers.Main) {
                runSafely {
                    UnityAdsHelper.setConsentNotRequired(this@BaseApplication, value)
                }
            }
        }

        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            // Same main dispatcher hop as the not-required case.
            GlobalScope.launch(Dispatchers.Main) {
                runSafely {
                    UnityAdsHelper.setConsent(this@BaseApplication, result.consentStatus)
                }
            }
        }
    }

    private val vungleConsentListener: ConsentListener = object : ConsentListener {
        override fun onConsentNotRequired(value: Boolean) {
            runSafely {
                VungleGdprManager.setConsentNotRequired(value)
            }
        }

        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            val hasConsent = result.hasConsent
            runSafely {
                VungleGdprManager.setConsent(hasConsent)
            }
        }
    }

    private val analyticsConsentListener: ConsentListener = object : ConsentListener {
        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            runSafely {
                // TCF purposes granted either by consent or by legitimate interest
                val purposes = IabTcfUtils.getConsentedPurposes(this@BaseApplication) union
                    IabTcfUtils.getLegitimateInterestPurposes(this@BaseApplication)
                // TCF purposes from consent and from legitimate interest count alike. Ad user data
                // needs both purpose 1 and purpose 7; personalization needs both 3 and 4. For
                // example, consent {1, 7} plus legitimate interest {3} gives {1, 3, 7}: storage
                // and ad user data are true, and personalization is false.
                val hasStorage = purposes.contains(1)
                val hasAdUserData = purposes.contains(1) && purposes.contains(7)
                val hasAdPersonalization = purposes.contains(3) && purposes.contains(4)
                analyticsManager.updateConsent(purposes.contains(1), hasStorage, hasAdUserData, hasAdPersonalization)
            }
        }
    }

    /** Registers the startup trace and the foreground (warm start) callbacks. */
    private fun wireDeferredLifecycle() {
        // Only the first onActivityCreated starts the trace. Later creations leave it running.
        val isFirstCreate = AtomicBoolean(true)
        val tracedStartedCount = AtomicInteger(0)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                if (isFirstCreate.getAndSet(false)) {
                    startTrace!!.start()
                }
            }

            override fun onActivityStarted(activity: Activity) {
                tracedStartedCount.incrementAndGet()
            }

            override fun onActivityStopped(activity: Activity) {
                if (tracedStartedCount.decrementAndGet() <= 0) {
                    startTrace = null
                }
                unregisterActivityLifecycleCallbacks(this)
            }
        })

        val activeCount = AtomicInteger(0)
        val warmStartTicker = AtomicBoolean(false)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {
            // activeCount counts started but not yet stopped activities, so reaching 1 marks a
            // return from background. The && chain short-circuits: warmStartTicker is consumed
            // only on that first start, and it is consumed even when an ad is already showing, so
            // no later start retries the ad.
            override fun onActivityStarted(activity: Activity) {
                // First activity started after the app went to background
                if (activeCount.incrementAndGet() == 1 && warmStartTicker.getAndSet(false) &&
                    !AppOpenAdManager.AdGate.isShowingAd()
                ) {
                    showAppOpenAd(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (activeCount.decrementAndGet() <= 0) {
                    // Arms the next warm start. warmStartTicker starts false, so the very first
                    // launch never shows an app open ad.
                    warmStartTicker.set(true)
                }
            }
        })
    }

    /** Closes eligible activities after [autoCloseSeconds] and reports whether that happened. */
    inner class AutoFinishCallbacks : ActivityLifecycleListener {
        /**
         * Volatile because the callbacks and the timer coroutine both write it.
         */
        @Volatile private var job: Job? = null
        private val adsEligible = AtomicBoolean(false)
        val finishRequested = AtomicBoolean(false)

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (!AppOpenAdManager.AdGate.isEligible(activity)) return

            // Read once at creation, so a later change to autoCloseSeconds does not alter a timer
            // that is already scheduled.
            val delaySeconds = autoCloseSeconds
            // Clearing adsEligible makes onActivityDestroyed skip logging for this activity, since
            // no timer was started.
            if (delaySeconds < 5) {
                adsEligible.set(false)
                return
            }

            adsEligible.set(true)
            // Cleared for each newly timed activity so a previous auto close is not reported
            // again.
            finishRequested.set(false)
            analyticsManager.logAutoCloseStarted()

            job = GlobalScope.launch(Dispatchers.Main) {
                // Long arithmetic gives milliseconds, so 10 seconds becomes 10000 ms.
                delay(delaySeconds * 1000L)
                // A cancel that lands after the delay returns stops the coroutine here, before it
                // can finish the activity.
                ensureActive()
                runSafely {
                    // The user or the system may already have closed the activity during the wait.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        // Set before finish() so that onActivityDestroyed sees it and logs the
                        // close as finished rather than cancelled.
                        finishRequested.set(true)
                        activity.finish()
                    }
                }

                cancelJob()
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (!AppOpenAdManager.AdGate.isEligible(activity)) return
            // Only activities that started a timer report an outcome.
            if (!adsEligible.get()) return

            // Stops a pending timer so it cannot act on an activity that is already destroyed.
            cancelJob()

            if (finishRequested.get()) {
                analyticsManager.logAutoCloseFinished()
            } else {
                analyticsManager.logAutoCloseCancelled()
            }
        }

        private fun cancelJob() {
            if (job == null) return
            job?.cancel()
            job = null
        }
    }
}
