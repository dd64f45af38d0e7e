/*
 * Sets up the application process: logging, crash reporting, per-process WebView storage, and
 * then, in the main process only, remote config, analytics, ad revenue and purchase tracking, and
 * several consent-gated SDKs. `onCreate` is the single entry point, and its order matters.
 * Secondary processes stop early, and the Weplan process stops before `instance` is even set.
 * Consent-dependent services register `ConsentListener`s on `adsConsent`, or wait with
 * `awaitConsent`, inside `GlobalScope` coroutines, so they react to consent changes for the whole
 * process lifetime. Two `ForegroundObserver`s track foreground and background transitions to sync
 * usage time and to relaunch the splash screen after a cold start or a long absence.
 */
package com.tordato.countryradios

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.garlano.android.isMainProcess
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdResponseInfo
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.coreprovider.consent.awaitConsent
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentSettings
import com.garlano.coreprovider.preferences.ConsentPreferences
import com.garlano.gamesapi.GamesSdk
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.ad.AppOpenAdManager
import com.garlano.ituner.ad.stats.AdRatioStats
import com.garlano.ituner.application.foreground.ForegroundObserver
import com.garlano.ituner.preference.CountryPreference
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.AppUtils.runSafely
import com.garlano.ituner.usagetracker.UsageSyncer
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.playables.TabPlayablesUseCase
import com.garlano.ituner.utils.ExactAlarmHelper
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.bravovia.BravoviaManager
import com.tordato.adjust.AdjustTrackerProvider
import com.tordato.countryradios.analytics.facebook.FacebookAnalytics
import com.tordato.countryradios.remoteconfig.RemoteConfigManager
import com.tordato.countryradios.screens.datacollection.TopsMenuDialogHelper
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.countryradios.usecases.SignalConsentUseCase
import com.tordato.gamesapi.tracking.GamesTracking
import com.tordato.geotruth.GeoTruthSdkSwitch
import com.tordato.insightcore.InsightCoreConsent
import com.tordato.mytraffic.MyTrafficManager
import com.tordato.bradania.wrapper.BradaniaWrapper
import com.tordato.topsmenu.TopsMenuProvider
import com.tordato.topsmenu.data.TopsMenuDataSource
import com.tordato.weplan.WeplanProvider
import com.tordato.weplan.data.WeplanSource
import com.google.android.gms.ads.AdActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class CountryRadiosApplication : BaseApplication() {

    /**
     * Built lazily on first access, which is either `initFacebook` or the first ad result in
     * `onResult`.
     */
    val facebookTracker by lazy {
        FacebookAnalytics(
            this,
            getString(R.string.facebook_app_id),
            getString(R.string.facebook_client_token)
        )
    }

    /**
     * Assigned in `onCreate` only in the main process, before `trackAppForeground` registers the
     * observer that reads it in `launchSplashIfNeeded`.
     */
    lateinit var uiRemoteConfig: RemoteConfigManager
    lateinit var topsMenuDataSource: TopsMenuDataSource

    /**
     * Holds the radio chosen by `loadDefaultPlayable`, or null when none was found.
     * `lifecycleLiveData` is derived from it and exposed through `getLifecycleLiveData`.
     */
    private val radioLiveData = MutableLiveData<Radio>()
    private val lifecycleLiveData = radioLiveData.asViewLifecycleOwner()

    override fun getAppId(): String = "YOUR_APP_ID"
    override fun getMainProcessName(): String = "com.tordato.radios.fi"

    override fun getSkuList(): List<String> = ProProductIds.productIds

    companion object {
        /**
         * Set in `onCreate` after the Weplan check, so it stays uninitialized in the Weplan SDK
         * process but is set in other secondary processes.
         */
        lateinit var instance: CountryRadiosApplication

        /**
         * `getUserConsent` is a function rather than a value, so the data source can ask for the
         * current consent each time instead of a snapshot taken at creation.
         */
        fun createWeplanWrapper(
            application: Application,
            getUserConsent: () -> Boolean
        ) = WeplanProvider.createDataSource(
            app = application,
            appid = "YOUR_WEPLAN_CLIENT_ID",
            secret = "YOUR_WEPLAN_CLIENT_SECRET",
            getUserConsent = getUserConsent
        )
    }

    /**
     * Used in non-debuggable builds. Verbose, debug and info messages are dropped, and warnings,
     * errors, asserts and any other priority go to the normal debug output.
     */
    class LogFilterTree : Timber.DebugTree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            when (priority) {
                Log.VERBOSE,
                Log.DEBUG,
                Log.INFO,
                -> {
                }
                Log.WARN,
                Log.ERROR,
                Log.ASSERT,
                -> {
                    super.log(priority, tag, message, t)
                }
                else -> {
                    super.log(priority, tag, message, t)
                }
            }
        }
    }

    /**
     * Reads the debuggable flag from the manifest-derived application info rather than a build
     * constant.
     */
    fun Application.isDebuggable(): Boolean {
        return (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    override fun onCreate() {
        // Debuggable builds log every priority, while other builds keep only warnings and above.
        if (isDebuggable()) {
            Timber.plant(Timber.DebugTree())
        } else {
            Timber.plant(LogFilterTree())
        }

        // Runs before the process checks, so crash reporting is configured in every process,
        // including ones that return early below.
        initCrashlytics()

        // Process Isolation Patch
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P, WebView refuses to share one data directory between processes. Each
            // non-main process gets its own suffix, for example "pkg:remote" becomes "pkg-remote",
            // since the path separator on Android is ':'.
            val processName = Application.getProcessName()
            if (packageName != processName) { // check if not main process
                WebView.setDataDirectorySuffix(processName.replace(File.pathSeparatorChar, '-'))
            }
        }

        val weplanWrapper = createWeplanWrapper(application = this, getUserConsent = this::hasConsent)
        // In the Weplan SDK's own process, creation stops here: instance stays unset,
        // super.onCreate never runs and uiRemoteConfig stays uninitialized.
        if (weplanWrapper.isActive()) return

        // Runs in every process except the Weplan one, before the main-process check.
        BradaniaWrapper.disableIfRemoteFalse(application = this)

        instance = this

        // Everything below, including `BaseApplication.onCreate`, runs only in the main process.
        if (!isMainProcess()) return

        runSafely { ExactAlarmHelper.onApplicationCreated(this) }

        super.onCreate()

        // Needs `analyticsManager`, so it must come after `super.onCreate()`.
        uiRemoteConfig = RemoteConfigManager(application = this, analyticsManager = analyticsManager)

        initSdk()
        initAdjust()
        initFacebook()
        applyStoredSettings()
        initServices(weplanWrapper)
        // Must stay after `uiRemoteConfig` is assigned, because the observer it registers reads
        // that field.
        trackAppForeground()

        loadDefaultPlayable()
        resetDataCollectionPref()
    }

    fun initCrashlytics() {
        // Non-main processes call `FirebaseApp.initializeApp` explicitly before using Crashlytics.
        // The custom keys below are then set in every process.
        if (isMainProcess()) {
            // Main process: enable Firebase Performance
            FirebasePerformance.getInstance().isPerformanceCollectionEnabled = true
        } else {
            // Other processes: initialize Firebase and enable Crashlytics
            FirebaseApp.initializeApp(this)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        }

        FirebaseCrashlytics.getInstance().setCustomKey("Build.MANUFACTURER", Build.MANUFACTURER)
        FirebaseCrashlytics.getInstance().setCustomKey("Build.BRAND", Build.BRAND)
        FirebaseCrashlytics.getInstance().setCustomKey("Build.MODEL", Build.MODEL)
    }

    /**
     * Runs off the main thread, so it publishes with `postValue`. It prefers the last tuned radio,
     * and otherwise takes the first `Radio` among the top 6 playables. If none of the 6 is a
     * `Radio`, null is posted.
     */
    fun loadDefaultPlayable() = GlobalScope.launch(context = Dispatchers.Default) {
        val lastTunedRadioAsUserData = UserContentRepository().radioUserData
        val lastTunedRadio = lastTunedRadioAsUserData?.mediaItem
        if (lastTunedRadio is Radio) {
            radioLiveData.postValue(lastTunedRadio)
        } else {
            val defaultRadio = TabPlayablesUseCase(
                homeTabsRepository = BaseApplication.getInstance().homeTabsRepository,
                contentRepository = ContentRepository(LocationUseCase.instance),
            ).loadTopPlayables(maxCount = 6).find {
                it is Radio
            } as? Radio
            radioLiveData.postValue(defaultRadio)
        }
    }

    /**
     * Only ever switches the preference from true to false. An unset or false value is left alone,
     * and so is a true value when exact alarm permissions are still granted.
     */
    fun resetDataCollectionPref() {
        GlobalScope.launch(context = Dispatchers.Default) {
            // Turn the data collection preference off when alarm permissions are missing
            val preference = PreferenceManager.getDefaultSharedPreferences(this@CountryRadiosApplication)
            val key = getString(R.string.global__data_collection__key)

            if (preference.getBoolean(key, false)) {
                if (!ExactAlarmHelper.hasAlarmPermissions(this@CountryRadiosApplication)) {
                    preference.edit().putBoolean(key, false).apply()
                }
            }
        }
    }

    fun applyStoredSettings() {
        // A blank resource value means no fixed country, and the saved country preference is left
        // as it is.
        val storedCountryCode = getString(R.string.global__country_code)
        if (storedCountryCode.isNotBlank()) {
            CountryPreference.saveCountryCode(storedCountryCode)
        }
    }

    /**
     * Reads the current TCF personalized-ads consent on every call. The Weplan data source calls
     * it through a function reference.
     */
    fun hasConsent(): Boolean {
        return adsConsent.userConsentedToTcfPersonalizedAds()
    }

    fun runWeplan(wrapper: WeplanSource) {
        wrapper.refreshState()
    }

    fun initFacebook() {
        facebookTracker.initialize(this)
    }

    override fun initDependencies() {
        // `getBoolean` yields false when the key has no remote or default value, so tracking stays
        // off unless configured.
        if (FirebaseRemoteConfig.getInstance().getBoolean("TRACK_DATA")) {
            GamesTracking.configure(
                context = this
            )
        }
    }

    fun initGeoTruth() {
        GlobalScope.launch { GeoTruthSdkSwitch.syncSdkWithRemoteConfig() }
    }

    /**
     * Reacts only to updates that drop consent. Grants are ignored here.
     */
    fun observeConsent() {
        adsConsent.addListener(object : ConsentListener {
            // A consent update that no longer grants consent is a revocation.
            override fun onConsentUpdated(consentGranted: Boolean) {
                if (consentGranted) return
                GlobalScope.launch {
                    // Use the consent result when it is ready, otherwise whether the tops menu was shown
                    val consentStateDetermined = if (adsConsent.isConsentFlowDone) {
                        adsConsent.hasUserRepliedToConsentOrNotRequired()
                    } else {
                        TopsMenuDialogHelper.isTopsMenuDisplayed(this@CountryRadiosApplication)
                    }

                    InsightCoreConsent.updateConsent(consentStateDetermined)
                }
            }
        })
    }

    /**
     * One listener forwards both the granted flag and the new TC string. Each forwarded call is
     * wrapped so an exception from `BravoviaManager` does not escape the consent callback.
     */
    fun initBravovia() {
        BravoviaManager.initialize(this, "YOUR_BRAVOVIA_KEY")
        adsConsent.addListener(object : ConsentListener {
            override fun onConsentGranted(consentGranted: Boolean) {
                runSafely { BravoviaManager.setConsent(consentGranted) }
            }

            override fun onConsentResult(value: Boolean, result: ConsentSettings) {
                runSafely { BravoviaManager.onTcStringUpdated(result.tcString) }
            }
        })
    }

    /**
     * Decides whether to start or stop `MyTrafficManager`. It checks the remote flag, waits for
     * consent, then checks the flag again, because the value may change while `awaitConsent`
     * suspends.
     */
    fun initConsentFlow() = GlobalScope.launch(context = Dispatchers.Default) {
        val app = this@CountryRadiosApplication
        val initMyTraffic: () -> Unit = {
            MyTrafficManager.start(app, "YOUR_MYTRAFFIC_KEY") {
                Timber.d(it)
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        }
        val stopMyTraffic: () -> Unit = {
            MyTrafficManager.stop(app) {
                Timber.d(it)
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        }
        // Enabled only when the remote config value comes from the defaults or the remote
        val isMyTrafficEnabled: () -> Boolean = {
            val value = FirebaseRemoteConfig.getInstance().getValue("ENABLE_MYTRAFFIC")
            when (value.source) {
                // The static source, meaning the key is missing from both defaults and remote,
                // counts as disabled. A value that does not parse as a boolean also counts as
                // disabled.
                FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
                -> runCatching { value.asBoolean() }.getOrDefault(false)
                else -> false
            }
        }
        if (!isMyTrafficEnabled()) {
            stopMyTraffic()
            return@launch
        }

        awaitConsent(adsConsent)

        if (!isMyTrafficEnabled()) {
            stopMyTraffic()
            return@launch
        }

        // If the user has replied but the consent flow is not marked done, the service is stopped
        // rather than started.
        if (adsConsent.hasUserRepliedToConsentOrNotRequired()) {
            if (!adsConsent.isConsentFlowDone) {
                stopMyTraffic()
                return@launch
            }
            initMyTraffic()
        } else {
            // The user has not replied yet, so the start is deferred to the first consent result.
            // The listener then removes itself, making it one-shot.
            adsConsent.addListener(object : ConsentListener {
                override fun onConsentGranted(consentGranted: Boolean) {
                }

                override fun onConsentResult(value: Boolean, result: ConsentSettings) {
                    if (isMyTrafficEnabled()) {
                        initMyTraffic()
                    }
                    adsConsent.removeListener(this)
                }
            })
        }
    }

    /**
     * The first consent-granted callback is skipped when no personalized-ads setting was stored
     * before. For example, on a fresh install `hadValidConsent` is false and `isFirstChange`
     * starts true, so the first grant is skipped and only later changes call `setSignalEnabled`.
     * With a stored setting, every callback is forwarded.
     */
    fun initUserConsentTracking() = GlobalScope.launch {
        val app = this@CountryRadiosApplication
        val hadValidConsent = ConsentPreferences(app).hasPersonalizedAdsSetting()

        runSafely { SignalConsentUseCase.initialize(app) }
        val isFirstChange = AtomicBoolean(!hadValidConsent)
        adsConsent.addListener(object : ConsentListener {
            override fun onConsentGranted(consentGranted: Boolean) {
                // `getAndSet` makes the skip happen at most once, even if callbacks arrive on
                // different threads.
                if (isFirstChange.getAndSet(false)) return
                GlobalScope.launch {
                    runSafely { SignalConsentUseCase.setSignalEnabled(app, consentGranted) }
                }
            }

            override fun onConsentResult(value: Boolean, result: ConsentSettings) {
                GlobalScope.launch {
                    runSafely { SignalConsentUseCase.resetSignal(app) }
                }
            }
        })

        // Once consent is resolved, the full consent state is applied, independently of the
        // listener above.
        awaitConsent(adsConsent)
        GlobalScope.launch {
            runSafely { SignalConsentUseCase.applyAdsConsent(app, adsConsent) }
        }
    }

    /**
     * Consent listeners are added here in a fixed order. `initConsentFlow` and
     * `initUserConsentTracking` launch coroutines, so their listeners are added later, off this
     * thread.
     */
    fun initServices(weplanWrapper: WeplanSource) {
        initGeoTruth()
        initTopsMenu()
        initConsentFlow()
        runWeplan(weplanWrapper)
        initBravovia()
        observeConsent()
        initUserConsentTracking()
    }

    fun initTopsMenu() {
        // Assigned synchronously before the refresh coroutine starts, so the lateinit field is
        // already set when other code reads it after `onCreate`.
        topsMenuDataSource = TopsMenuProvider.createDataSource(this)
        GlobalScope.launch {
            topsMenuDataSource.refresh(refreshRemoteConfig = true, canNotifyChange = true)
        }
    }

    fun initSdk() {
        ExactAlarmHelper.reportAlarmSettings(this, analyticsManager)
    }

    override fun initModules() {
        // The splash screen and the ad activity are handed to the observer as `ignoredActivities`.
        val ignoredActivities = listOf(
            SplashActivity::class.java,
            AdActivity::class.java,
        )

        val foregroundObserver = object : ForegroundObserver() {

            override fun onBackgrounded(lastActivity: Activity) {
                UsageSyncer.updateAccumulatedTime(appUsageTrackerModule)
            }

            override fun onForegrounded(firstActivity: Activity) {
                // The ad ratio session is rotated only when `sendIfStale` reports true.
                if (UsageSyncer.sendIfStale(appUsageTrackerModule)) {
                    val pref = sharedPreferences
                    AdRatioStats.rotateSession(pref)
                }
            }
        }
        foregroundObserver.ignoredActivities = ignoredActivities
        ForegroundObserver.register(this, foregroundObserver)
    }

    override suspend fun loadInitialData() {
        if (FirebaseRemoteConfig.getInstance().getBoolean("TRACK_DATA")) {
            GamesTracking.initialize(
                context = this
            )
        }
    }

    /**
     * The two reports are guarded separately, so a failure in revenue tracking still lets the
     * lifetime value reach `facebookTracker`, and the reverse.
     */
    override fun onResult(type: AdFormat, value: AdResponseInfo) {
        try {
            AdjustTrackerProvider.instance.tracker.trackRevenue(value.revenueMicros, value.currency)
        } catch (t: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(t)
        }

        try {
            val netValue = AppOpenAdManager.AdGate.lifetimeValue
            facebookTracker.reportLifetimeValue(netValue)
        } catch (t: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }

    override fun createGamesRepository(): GamesRepository {
        // Uses the main process name as the application id.
        return GamesSdk(
            application = this,
            applicationId = getMainProcessName(),
            appVersionName = versionName,
            isTestMode = false
        ).repository
    }

    /**
     * Exposes the lifecycle view built from `radioLiveData`, which `loadDefaultPlayable` fills.
     */
    fun getLifecycleLiveData() = lifecycleLiveData

    fun initAdjust() {
        val tracker = AdjustTrackerProvider.instance.tracker

        // The same callback is handed to the tracker for its own errors and also used when
        // `initialize` itself throws.
        val errorCallback = { t: Throwable ->
            FirebaseCrashlytics.getInstance().recordException(t)
        }
        try {
            // application, app token, main process name, sandbox, error callback
            tracker.initialize(this, "YOUR_ADJUST_APP_TOKEN", "com.tordato.radios.fi", false, errorCallback)
        } catch (t: Throwable) {
            errorCallback(t)
        }
    }

    override fun onPurchaseUpdated(appSkuPrice: BillingPurchase?, alreadyOwned: Boolean) {
        // Only new purchases are reported. Restored or already-owned items are
        // skipped.
        if (!alreadyOwned && appSkuPrice != null) {
            val tracker = AdjustTrackerProvider.instance.tracker
            try {
                tracker.trackEvent(appSkuPrice.sku, appSkuPrice.priceMicros, appSkuPrice.currencyCode)
            } catch (tr: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(tr)
            }
        }
    }

    /**
     * `backgroundTimestamp` is 0 while no background time is pending. `createdFromSplash` is null
     * until the first foregrounding, then records whether that first activity was the splash.
     */
    fun trackAppForeground() {
        val backgroundTimestamp = AtomicLong(0)
        val createdFromSplash = AtomicReference<Boolean>(null)

        ForegroundObserver.register(
            this, object : ForegroundObserver() {
                override fun onBackgrounded(lastActivity: Activity) {
                    backgroundTimestamp.set(System.currentTimeMillis())
                }

                override fun onForegrounded(firstActivity: Activity) {
                    // Consumes the pending background time, so each background period is counted
                    // once and the next foregrounding starts from 0.
                    val splashTimestamp = backgroundTimestamp.getAndSet(0L)
                    val isSplash = firstActivity is SplashActivity
                    // Only the first foregrounding sets the value. Later calls leave it unchanged,
                    // so the `!!` below always sees a non-null value.
                    createdFromSplash.compareAndSet(null, isSplash)
                    if (isSplash.not()) {
                        launchSplashIfNeeded(
                            activity = firstActivity,
                            appCreatedFromSplash = createdFromSplash.get()!!,
                            exitTimestamp = splashTimestamp,
                        )
                        // After the first non-splash entry has been handled, the app is treated as
                        // started from the splash. Later returns can then relaunch it only after a
                        // long absence.
                        createdFromSplash.set(true)
                    }
                }
            }
        )
    }

    fun launchSplashIfNeeded(
        activity: Activity,
        appCreatedFromSplash: Boolean,
        exitTimestamp: Long
    ) {
        // Does nothing unless the remote flag is on.
        if (uiRemoteConfig.isSplashOneHourEnabledFlag.not()) return
        // Relaunches when the app was not started from the splash, or after at least an hour away.
        // For example, backgrounded at t and foregrounded at t + 3,600,000 ms gives a difference
        // of 1 hour, so the splash is relaunched. A timestamp of 0 means no background was
        // recorded and only the first condition applies.
        if (appCreatedFromSplash.not() ||
            (exitTimestamp > 0 && System.currentTimeMillis() - exitTimestamp >= 1.hours.inWholeMilliseconds)
        ) {
            activity.startActivity(
                SplashActivity.createIntent(activity).apply {
                    // `NEW_TASK` with `CLEAR_TASK` clears the current task, so the splash becomes
                    // its root activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            )
        }
    }
}
