/*
 * Shows a splash screen, then opens the main screen once two things are true: the presenter's
 * splash task has finished and the activity is resumed. The presenter is started in onStart and
 * cancelled in onStop. Its onSplashFinished callback and onResume both call openMainActivity,
 * which goes ahead only when both flags are set. Before leaving, one app-open ad may be shown if
 * the session count has reached the configured threshold, and the launch intent's data and extras
 * are passed on to the main screen. On Android 13 and later, notification permission is requested
 * unless a preference flag records that it was already asked.
 */
package com.tordato.countryradios.screens.splash

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.ad.AppOpenAdManager
import com.garlano.ituner.utils.ActivityUtils
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.ImageTextItemBinding
import com.tordato.countryradios.notifications.recentcontent.NotificationSuggestions
import com.tordato.countryradios.screens.main.MainActivity
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference

class SplashActivity : AppCompatActivity(), SplashPresenter.SplashView {
    /**
     * Holds the startup trace. It is cleared in onStop and when an ad is shown, so the trace is
     * only stopped and recorded when navigation happens without either of those first.
     */
    private val startupTrace = AtomicReference<Trace?>(null)

    private var taskFinished: Boolean = false
    /**
     * Set true in onResume and false in onPause, so navigation only happens while the activity is
     * in the foreground.
     */
    private var shouldOpenMainActivity = false
    private var wasRestored = false
    private lateinit var binding: ImageTextItemBinding
    private var presenter: SplashPresenter? = null
    private var adShown: Boolean = false
    /**
     * Both flags must be true. For example, if the task finishes while the activity is paused this
     * returns false, and the next onResume calls openMainActivity again and passes.
     */
    private val shouldOpenMain: Boolean
        get() = if (!shouldOpenMainActivity) {
            Timber.d("mShouldOpenMainActivity is false")
            false
        } else if (!taskFinished) {
            Timber.d("task did not finish yet")
            false
        } else {
            true
        }

    private fun registerAdLifecycle() {
        val consent = BaseApplication.getInstance().adsConsent
        // The observer is only added when the user has not consented to personalized ads.
        if (consent.userConsentedToTcfPersonalizedAds()) return

        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                AppOpenAdManager.handleOnCreate(this@SplashActivity)
                // Skipped when state was restored, so a recreated activity does not try the ad
                // again on creation.
                if (!wasRestored) showAppOpenAd()
            }

            override fun onStart(owner: LifecycleOwner) {
                AppOpenAdManager.handleOnStart(this@SplashActivity, null)
            }

            override fun onStop(owner: LifecycleOwner) {
                AppOpenAdManager.handleOnStop()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                AppOpenAdManager.handleOnDestroy()
            }
        })
    }

    private fun showAppOpenAd() {
        val adGate = AppOpenAdManager

        // Returns early when the manager reports no ad ready; the result of shouldShowAd is not
        // used here.
        if (!adGate.isAppOpenReady()) return

        // shouldShowAd shows the ad once the splash threshold is reached; the resume one is for
        // resumes.
        shouldShowAd()
    }

    private fun openMainActivity() {
        if (!shouldOpenMain) return

        // The ad is shown first; the main screen opens on a later call
        if (!adShown && shouldShowAd()) {
            // Clearing the trace keeps time spent on the ad out of the no-ads duration. Setting
            // adShown makes the next call skip the ad check and navigate.
            startupTrace.set(null)
            adShown = true
            return
        }

        // The deeplink data and all extras, including the notification extras, are copied so the
        // main screen receives the same payload.
        val deeplinkUri = intent?.data
        val extras = intent?.extras
        val intent = Intent(this, MainActivity::class.java)
        if (deeplinkUri != null) {
            intent.data = deeplinkUri
        }
        if (extras != null) {
            intent.putExtras(extras)
        }

        try {
            // getAndSet stops the trace at most once, and any failure is ignored so navigation
            // still proceeds.
            startupTrace.getAndSet(null)?.stop()
        } catch (t: Throwable) {
            // ignore
        }

        startActivity(intent)
        // Finishing removes the splash screen from the back stack.
        finish()
    }

    override fun onSplashFinished() {
        taskFinished = true
        openMainActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView
        super.onCreate(savedInstanceState)

        binding = ImageTextItemBinding.inflate(layoutInflater)
        setContentView(binding.root)

        handleRecentContentIntent()
        // A non-null saved state means the activity was recreated, which suppresses the ad attempt
        // in the observer's onCreate.
        wasRestored = savedInstanceState != null
        presenter = SplashPresenter(this, BaseApplication.getInstance(), CountryRadiosApplication.instance.uiRemoteConfig)

        try {
            // A failure to start the trace is ignored so startup is not blocked.
            startupTrace.set(FirebasePerformance.startTrace("SPLASH_DURATION_NO_ADS"))
        } catch (t: Throwable) {
            // ignore
        }

        ActivityUtils.setup(this)

        registerAdLifecycle()

        requestNotificationPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter = null
    }

    override fun onPause() {
        super.onPause()
        // Blocks navigation while paused.
        shouldOpenMainActivity = false
    }

    override fun onResume() {
        super.onResume()
        shouldOpenMainActivity = true
        openMainActivity()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a splash cancelled in onStop starts again when the activity
        // returns.
        presenter!!.startSplash()
    }

    override fun onStop() {
        super.onStop()
        presenter!!.cancelRequests()
        // Dropping the trace means a splash interrupted by going to the background is not
        // recorded.
        startupTrace.set(null)
    }

    private fun handleRecentContentIntent() {
        val fromRecentPosition = intent
                ?.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0)
                ?: 0
        // Zero is the default when the extra is absent. For example, a deeplink intent built with
        // source 3 clears notifications, logs position 3, and skips the listen check.
        if (fromRecentPosition != 0) {
            NotificationSuggestions.clearNotifications(this)
            val analytics = BaseApplication.getInstance().analyticsManager
            analytics.clickedSuggestionsNotificationPlayable(fromRecentPosition)
            return
        }

        val fromListenPush = intent
                ?.getBooleanExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", false)
                ?: false
        if (fromListenPush) {
            BaseApplication.getInstance().analyticsManager.clickedSuggestionsNotificationListen()
        }
    }

    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) return
        lifecycleScope.launchWhenCreated {
            // The preference flag is read off the main thread.
            val alreadyAsked = withContext(Dispatchers.IO) {
                prefs.getBoolean("splash_asked_notifications_once", false)
            }
            if (alreadyAsked) return@launchWhenCreated
            requestPermissions(
                arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                1365
            )
            // The flag is written once the request has been made, whatever the user answers, so
            // this screen does not request the permission again.
            launch(Dispatchers.IO) {
                prefs.edit().putBoolean("splash_asked_notifications_once", true).apply()
            }
        }
    }

    private fun shouldShowAd(): Boolean {
        val sessionCount =
            BaseApplication.getInstance().appUsageTrackerModule.sessionCount
        val adGate = AppOpenAdManager
        val appOpenParams = adGate.appOpenConfig
        // No config gives false. With a threshold of 3, a session count of 2 gives false, while a
        // count of 3 defers to showIfEligible.
        if (appOpenParams == null ||
            sessionCount < appOpenParams.showOnSplashAfterSession
        ) return false

        return adGate.showIfEligible(this, false)
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, SplashActivity::class.java)

        fun createRecentContentIntent(context: Context): Intent = Intent(context, SplashActivity::class.java).apply {
            // The listen flag is read by handleRecentContentIntent to log the notification click.
            putExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", true)
        }

        fun createDeeplinkIntent(context: Context, deeplinkUri: Uri, source: Int): Intent = Intent(context, SplashActivity::class.java).apply {
            // The source goes in the position extra and the URI in the intent data; both are
            // passed on to the main screen.
            putExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", source)
            data = deeplinkUri
        }
    }
}
