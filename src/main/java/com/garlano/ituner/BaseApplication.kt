/*
 * Sets up the application's shared services when the process starts and keeps them reachable
 * through a single instance. onCreate runs a fixed sequence that builds usage tracking, analytics,
 * unlock state, remote configuration, consent, billing, home tabs and games, then registers
 * activity-lifecycle callbacks for the startup trace, warm-start app-open ads and auto-closing ad
 * activities. Consent drives ad setup: initAds waits in a coroutine for consent, then, unless the
 * app is unlocked, runs every ad-network initializer in parallel. Each initializer registers its
 * own ConsentListener on adsConsent so that later consent changes reach that network. Database
 * access goes through one DaoSession, cached in an atomic reference under a lock and recreated
 * when its database is closed.
 */
package com.garlano.ituner

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.AdsInitializer
import com.garlano.coreprovider.ads.listeners.AdLoadListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.ads.networks.amazon.AmazonAds
import com.garlano.coreprovider.ads.networks.applovin.AppLovinConsentHelper
import com.garlano.coreprovider.ads.networks.criteo.CriteoHelper
import com.garlano.coreprovider.ads.networks.hybid.HyBidHelper
import com.garlano.coreprovider.ads.networks.inmobi.InMobiHelper
import com.garlano.coreprovider.ads.networks.mintegral.MintegralHelper
import com.garlano.coreprovider.ads.networks.mobilefuse.MobileFuseHelper
import com.garlano.coreprovider.ads.networks.pubmatic.PubMaticHelper
import com.garlano.coreprovider.ads.networks.tappx.TappxHelper
import com.garlano.coreprovider.ads.networks.unityads.UnityAdsHelper
import com.garlano.coreprovider.ads.networks.vungle.VungleGdprManager
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.consent.awaitConsent
import com.garlano.coreprovider.consent.GoogleConsentManager
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.listeners.ConsentSettingsListener
import com.garlano.coreprovider.consent.model.ConsentSettings
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.iabtcf.model.AdsMode
import com.garlano.iabtcf.utils.IabTcfUtils
import com.garlano.ituner.ad.AppOpenAdManager
import com.garlano.ituner.ad.stats.AdRatioStats
import com.garlano.ituner.analytics2.Analytics
import com.garlano.ituner.analytics2.AnalyticsFactory
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.application.ActivityLifecycleListener
import com.garlano.ituner.appunlock.AppUnlockManager
import com.garlano.ituner.appunlock.UnlockRepository
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usagetracker.PreferencesUsageTracker
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.ituner.utils.NightModeHelper
import com.garlano.ituner.utils.SleepTimerHelper
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.api.MetadataApi
import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Subclasses supply the app id, the main process name, dependency and module setup, initial data
 * loading, the SKU list, purchase handling and the games repository. Most shared properties are
 * lateinit with private setters, so they are assigned once during onCreate, and reading them
 * earlier throws.
 */
abstract class BaseApplication : MultiDexApplication(), AdLoadListener {

    /**
     * Assigned in onCreate as a preferences-backed tracker. Its listenCount gates app-open ads on
     * resume and decides whether first-session analytics are sent.
     */
    lateinit var appUsageTrackerModule: UsageTracker
        private set
    lateinit var homeTabsRepository: HomeTabsRepository
        private set
    lateinit var gamesRepository: GamesRepository
        private set

    lateinit var analyticsManager: Analytics
        private set
    lateinit var appUnlockRepository: UnlockRepository
        private set

    /**
     * Created in initBilling. It is internal, so only this module can read it.
     */
    internal lateinit var billingModule: BillingManager
        private set
    lateinit var adsConsent: AdsConsent
        private set

    /**
     * Guards creating and replacing the cached session, so that two threads that both find no open
     * session do not each open one.
     */
    private val databaseLock = Any()

    /**
     * The current DaoSession, or null before first use. It is read and written only inside blocks
     * synchronized on databaseLock.
     */
    private var daoSessionRef = AtomicReference<DaoSession>()
    /**
     * A performance trace that is created in initPlayClickTrace and started on the first activity
     * creation. It is then either stopped once by stopPlayClickTrace or dropped when the traced
     * activities stop.
     */
    private var playClickTrace: Trace? = null

    /**
     * Built on first access, so reading it triggers the default SharedPreferences lookup only
     * once.
     */
    val sharedPreferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    /**
     * The contains checks run before the edit, so values the user already saved are kept, and only
     * missing keys get defaults. For example, an install with a stored alarm time but no
     * sleep-timer duration gets only the 15 for the duration. It then runs the main-process timer
     * check.
     */
    fun initDefaultPreferences() {
        val prefs = sharedPreferences
        val alarmTimeKey = getString(R.string.pref_key_alarm_time)
        val alarmContained = prefs.contains(alarmTimeKey)
        val sleepTimerDurationKey = getString(R.string.pref_key_sleep_timer_duration)
        val sleepTimerContained = prefs.contains(sleepTimerDurationKey)
        // Both defaults are written in one edit, and each is written only when its key was absent.
        PreferenceHelper.edit(this) { editor ->
            if (!alarmContained) {
                editor.putString(alarmTimeKey, "08:00")
            }
            if (!sleepTimerContained) {
                editor.putInt(sleepTimerDurationKey, 15)
            }
        }
        runFirstLaunchChecks()
    }

    abstract fun getAppId(): String

    abstract fun getMainProcessName(): String

    /**
     * Both counters start at zero and false. As a result, the cold start does not trigger an
     * app-open ad; only a start that follows all activities stopping does.
     */
    fun trackForegroundState() {
        val activityDepth = AtomicInteger(0)
        val traceActive = AtomicBoolean(false)
        val callback = ForegroundTraceCallback(activityDepth, traceActive, this)
        registerActivityLifecycleCallbacks(callback)
    }

    /**
     * Reads remote config on every access. If the value comes from neither the in-app defaults nor
     * a fetched remote value, the key is unset, and the getter returns 15. For example, a remote
     * value of 10 yields 10, while no default and no fetch yields 15.
     */
    val autoCloseSeconds: Int
        get() {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val timeout = firebaseRemoteConfig.getValue("AUTO_CLOSE_SECONDS")
            val source = timeout.source
            return if (source != FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT &&
                source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
            ) {
                15
            } else {
                timeout.asLong().toInt()
            }
        }

    /**
     * Shows an ad only when a config is loaded, show-on-resume is enabled, and the session count
     * has reached the threshold. For example, with a threshold of 3 and a listenCount of 2,
     * nothing is shown. A null config also shows nothing.
     */
    fun appOpenAdShouldShow(activity: Activity) {
        val sessions = appUsageTrackerModule.listenCount
        val config = AppOpenAdManager.appOpenConfig
        if (config != null && config.isEnabledShowOnResume && sessions >= config.showOnResumeAfterSession) {
            AppOpenAdManager.showIfEligible(activity, fromResume = true)
        }
    }

    /**
     * Returns the cached session unless it is missing, has no database, or its database has been
     * closed. In those cases a new session is created and cached. The whole check runs under
     * databaseLock, so it cannot interleave with resetDaoSession.
     */
    val daoSession: DaoSession
        get() {
            synchronized(databaseLock) {
                var daoSession = daoSessionRef.get()
                if (daoSession == null || daoSession.database == null || !daoSession.database.isOpen) {
                    daoSession = DatabaseManager.createDaoSession(this)
                    daoSessionRef.set(daoSession)
                }
                return daoSession
            }
        }

    abstract fun createGamesRepository(): GamesRepository

    /**
     * The order matters: the tracker, analytics and unlock repository must exist before
     * initDataSync, initConsent and initBilling read them. The games repository must exist before
     * ad callbacks clear its cache.
     */
    override fun onCreate() {
        super.onCreate()
        // Assigned first so that anything called during the rest of startup can reach the
        // application through the companion.
        sInstance = this
        initDependencies()
        FirebaseCrashlytics.getInstance().log("MyApplication onCreate()")
        // Logs process foreground and background transitions to Crashlytics, which adds context to
        // crash reports.
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleLogObserver())
        initPicasso()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // With readAgain set to false, Android applies the XML defaults only if they have never
        // been applied before. Later launches leave stored values untouched.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)
        initDefaultPreferences()
        NightModeHelper.applyNightMode(this)
        ApiClient2.init(this)
        MetadataApi.init(this, getString(R.string.metadata_base_url))
        // Must be assigned before the first-session coroutine and initDataSync, which both read
        // it.
        appUsageTrackerModule = PreferencesUsageTracker(this)
        initModules()
        analyticsManager = AnalyticsFactory.create(this)
        appUnlockRepository = AppUnlockManager(this)
        // Runs on the IO dispatcher. When the session count is at most 1 and tracking is not yet
        // active, it records the current epoch second and the version name once. For example, a
        // fresh install with listenCount 0 logs the current time.
        GlobalScope.launch(Dispatchers.IO) {
            if (appUsageTrackerModule.listenCount <= 1 && !appUsageTrackerModule.isTracking) {
                val now = Instant.now().epochSecond
                appUsageTrackerModule.logEvent(now, versionName)
                analyticsManager.sendFirstSessionTimestamp(now)
                analyticsManager.sendFirstSessionVersion(versionName)
            }
        }
        initDataSync()
        markFirstLaunch()
        // Takes analyticsManager, so it must run after the analytics object is created.
        AdRatioStats.initialize(sharedPreferences, analyticsManager)
        initConsent()
        initBilling()
        registerLifecycleCallbacks()
        homeTabsRepository = HomeTabsRepository(this)
        // Creates gamesRepository before initPlayClickTrace registers the app-open listener whose
        // onDisplayed clears its cache.
        initGamesAndLifecycle()
        initPlayClickTrace()
        trackForegroundState()
        updateLocationPermission()
    }

    /**
     * Reports the finest granted location level. FINE wins even if COARSE is denied, and REJECTED
     * is sent only when neither permission is granted.
     */
    fun updateLocationPermission() {
        val coarseGranted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val fineGranted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val level = if (fineGranted) "FINE"
        else if (coarseGranted) "COARSE"
        else "REJECTED"
        analyticsManager.sendCurrentLocation(level)
    }

    /**
     * onDisplayed also clears the games cache and counts toward AdRatioStats as a shown
     * interstitial.
     */
    fun initPlayClickTrace() {
        // The trace is created here but not started. The registered callback starts it on the
        // first activity creation, because the flag passed in begins as true.
        playClickTrace = Trace.create("APP_CREATED_TO_PLAY_CLICKED_V2")
        val initialized = AtomicBoolean(true)
        val startedActivities = AtomicInteger(0)
        val callback = TraceStartCallback(initialized, this, startedActivities)
        registerActivityLifecycleCallbacks(callback)
        val appOpenListener = object : InterstitialEvents {
            override fun onShowFailed() {
                analyticsManager.adsShowInterstitialFailed()
            }

            override fun onDisplayed() = run {
                analyticsManager.adsSawInterstitial()
                gamesRepository.clearCache()
                AdRatioStats.onInterstitialShown(sharedPreferences)
            }

            override fun onLoadStart() = Unit
        }
        // Sets the listener before attaching, so the manager already has its event handler when it
        // is attached to the application.
        AppOpenAdManager.setAdListener(appOpenListener)
        AppOpenAdManager.attach(this)
    }

    /**
     * firstInit starts as isInterstitialEnabled. When it is true, the first consent result only
     * records the ads mode and GDPR state. wasPersonalized starts false unless consent is not
     * required, in which case it takes whether the TCF answer allows personalized ads.
     */
    private fun initTcfConsentListener() {
        val firstInit = AtomicBoolean(AppOpenAdManager.isInterstitialEnabled)
        val wasPersonalized = if (!adsConsent.isNotRequired) {
            AtomicBoolean(false)
        } else {
            AtomicBoolean(adsConsent.userConsentedToTcfPersonalizedAds())
        }
        // Every update logs a popup display. When consent is not possibly required, a
        // repeated-display event is also logged, but only if the last stored choice was not
        // personalized and this update is not a grant. For example, with wasPersonalized false and
        // consentGranted false, the repeated-display event is sent.
        adsConsent.addListener(object : ConsentListener {
            override fun onConsentUpdated(consentGranted: Boolean) {
                analyticsManager.cmpPopupDisplayed()
                if (!adsConsent.isConsentMaybeRequired) {
                    val wasReject = !wasPersonalized.get()
                    if (consentGranted || !wasReject) return
                    analyticsManager.cmpPopupRepeatedDisplayed()
                }
            }

            override fun onConsentGranted(consentGranted: Boolean) = Unit

            override fun onConsentResult(consentGranted: Boolean, consentSettings: ConsentSettings) {
                // getAndSet clears the flag atomically, so only the first result is treated as the
                // initial one.
                val isFirstInit = firstInit.getAndSet(false)
                // Each result launches a new coroutine that recomputes the analytics consent flags
                // from the current TCF purposes.
                startDataLoading()
                val consented: Boolean
                val consentStateVal: Analytics.GdprUserState
                // Only PERSONALIZED counts as consent. The other three modes all map to REJECTED
                // but log distinct analytics events, so the choice stays visible.
                when (consentSettings.adsMode) {
                    AdsMode.PERSONALIZED -> {
                        consented = true
                        consentStateVal = Analytics.GdprUserState.CONSENTED
                        analyticsManager.cmpChosePersonalizedAds()
                    }
                    AdsMode.NON_PERSONALIZED -> {
                        consented = false
                        consentStateVal = Analytics.GdprUserState.REJECTED
                        analyticsManager.cmpChoseNonPersonalizedAds()
                    }
                    AdsMode.LIMITED_ADS -> {
                        consented = false
                        consentStateVal = Analytics.GdprUserState.REJECTED
                        analyticsManager.cmpChoseLimitedAds()
                    }
                    AdsMode.NONE -> {
                        consented = false
                        consentStateVal = Analytics.GdprUserState.REJECTED
                        analyticsManager.cmpChoseUnknown()
                    }
                }
                analyticsManager.setGdprAllowPersonalizedAds(consentStateVal)
                // Stops for the initial result and for granted results. For other results, it
                // stores whether the choice was personalized, which feeds onConsentUpdated, and
                // logs a repeated accept or reject.
                if (isFirstInit || consentGranted) return
                wasPersonalized.set(consented)
                if (consented) analyticsManager.cmpPopupRepeatedAccepted()
                else analyticsManager.cmpPopupRepeatedRejected()
            }
        })
    }

    abstract fun initDependencies()

    abstract fun initModules()

    abstract suspend fun loadInitialData()

    abstract fun getSkuList(): List<String>

    abstract fun onPurchaseUpdated(billingPurchase: BillingPurchase?, updated: Boolean)

    /**
     * Unlike the daoSession getter, this always creates and caches a new session, even if the
     * current one is still open. It uses the same lock.
     */
    fun resetDaoSession() {
        synchronized(databaseLock) {
            val newSession = DatabaseManager.createDaoSession(this)
            daoSessionRef.set(newSession)
        }
    }

    /**
     * One instance serves every activity. Its timer job and flags therefore describe the most
     * recently created eligible activity.
     */
    fun registerLifecycleCallbacks() {
        val callbacks = AutoFinishCallbacks()
        registerActivityLifecycleCallbacks(callbacks)
    }

    /**
     * The flag defaults to true, so the first run reads true, flips it to false and stores the
     * current time in milliseconds. Every later run finds false and does nothing.
     */
    fun markFirstLaunch() {
        if (PreferenceHelper.getBoolean(this, R.string.pref_key_first_launch, true)) {
            PreferenceHelper.putBoolean(this, R.string.pref_key_first_launch, false)
            PreferenceHelper.putLong(this, R.string.pref_key_first_launch_time, System.currentTimeMillis())
        }
    }

    fun runFirstLaunchChecks() {
        // Only the main process cancels a stored sleep timer
        fun cancelNotAvailableTimers() {
            val listenSleepTimerDate = PreferenceHelper.getLong(this, R.string.pref_key_sleep_timer_date, 0L)
            // A stored date of 0, which is also the default, means no sleep timer was saved, so
            // there is nothing to cancel.
            if (listenSleepTimerDate != 0L) {
                val prefs = sharedPreferences
                SleepTimerHelper.cancelSleepTimer(this, prefs)
            }
        }

        // If the process name cannot be found, the getter returns null, the comparison fails, and
        // the stored timer is left alone.
        if (currentProcessName == getMainProcessName()) {
            cancelNotAvailableTimers()
        }
    }

    /**
     * Looks up this process's entry by pid among the running processes. It returns null if the
     * list is null or contains no matching pid.
     */
    val currentProcessName: String?
        get() {
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val myPid = android.os.Process.myPid()
            return manager.runningAppProcesses?.firstOrNull { it.pid == myPid }?.processName
        }

    /**
     * Synchronized on the application, so concurrent callers cannot both stop the trace. Nothing
     * happens until the app-open ad is ready. The field is cleared before stop(), so a second call
     * does nothing.
     */
    @Synchronized
    fun stopPlayClickTrace() {
        if (!AppOpenAdManager.isAppOpenReady()) return
        playClickTrace?.let {
            playClickTrace = null
            it.stop()
        }
    }

    /**
     * The first argument passed on is the negation of gdprNotRequired, meaning GDPR applies. Later
     * grant callbacks read isNotRequired again instead of using the captured parameter.
     */
    private fun initInmobiAds(gdprNotRequired: Boolean, tcString: String) {
        AppUtils.runSafely(InmobiConsentTask(!gdprNotRequired, tcString))
        adsConsent.addListener(object : ConsentListener {
            override fun onConsentGranted(consentGranted: Boolean) {
                // Wraps the SDK call so that an exception is recorded in Crashlytics instead of
                // escaping the consent callback.
                val result = runCatching {
                    InMobiHelper.updateGdprConsent(!this@BaseApplication.adsConsent.isNotRequired, consentGranted)
                }
                result.exceptionOrNull()?.let { FirebaseCrashlytics.getInstance().recordException(it) }
            }

            override fun onConsentResult(
                consentGranted: Boolean,
                consentSettings: ConsentSettings
            ) = AppUtils.runSafely(InmobiConsentResultTask(consentSettings))
        })
    }

    /**
     * Runs the Mintegral init task, then forwards consent changes. Grant callbacks pass the
     * negation of consentGranted, while results pass the personalization flag.
     */
    private fun initAdMobAds() {
        AppUtils.runSafely(MintegralInitTask)
        adsConsent.addListener(object : ConsentListener {
            override fun onConsentGranted(consentGranted: Boolean) {
                AppUtils.runSafely({
                    MintegralHelper.updateConsentStatus(this@BaseApplication, !consentGranted)
                })
            }

            override fun onConsentResult(
                consentGranted: Boolean,
                consentSettings: ConsentSettings
            ) {
                val isPersonalized = consentSettings.isPersonalized
                AppUtils.runSafely({
                    MintegralHelper.setConsentStatus(this@BaseApplication, isPersonalized)
                })
            }
        })
    }

    /**
     * Initializes Criteo with the given identifier string, then registers CriteoConsentListener
     * for later consent changes.
     */
    private fun initCriteoAds() {
        AppUtils.runSafely({
            CriteoHelper.initialize(this, "CRITEO_PUBLISHER_ID")
        })
        adsConsent.addListener(CriteoConsentListener())
    }

    /**
     * Reads the HyBid token from resources, initializes HyBid, and registers AdsConsentListener.
     */
    private fun initHybidAds() {
        AppUtils.runSafely({
            HyBidHelper.initialize(this, getString(R.string.hybid_app_token))
        })
        adsConsent.addListener(AdsConsentListener())
    }

    /**
     * Sets the app store URL on PubMatic and registers PubmaticConsentListener.
     */
    private fun initVungleAds() {
        AppUtils.runSafely({
            PubMaticHelper.setAppStoreUrl(AppConfig.appStoreUrl)
        })
        adsConsent.addListener(PubmaticConsentListener())
    }

    /**
     * Initializes the AppLovin consent helper. Grant callbacks record SDK exceptions in
     * Crashlytics, and results run AppLovinConsentAction.
     */
    private fun initApplovinAds() {
        AppUtils.runSafely({
            AppLovinConsentHelper.initialize(this)
        })
        adsConsent.addListener(object : ConsentListener {
            override fun onConsentGranted(consentGranted: Boolean) {
                val result = runCatching {
                    AppLovinConsentHelper.setUserConsent(this@BaseApplication, consentGranted)
                }
                result.exceptionOrNull()?.let { FirebaseCrashlytics.getInstance().recordException(it) }
            }

            override fun onConsentResult(
                consentGranted: Boolean,
                consentSettings: ConsentSettings
            ) {
                AppUtils.runSafely(AppLovinConsentAction(this@BaseApplication, consentSettings))
            }
        })
    }

    /**
     * Initializes VungleGdprManager and registers VungleConsentListener for later changes.
     */
    private fun initCustomAdNetwork() {
        AppUtils.runSafely({
            VungleGdprManager.INSTANCE.onInitialize()
        })
        adsConsent.addListener(VungleConsentListener())
    }

    /**
     * Turns off Tappx's automatic disclaimer. On each result, it applies consent with the second
     * argument fixed at true, plus the personalization flag and the TC string.
     */
    private fun initTappxAds() {
        AppUtils.runSafely({
            TappxHelper.disableAutoDisclaimer(this)
        })
        adsConsent.addListener(object : ConsentListener {
            override fun onConsentGranted(consentGranted: Boolean) {
                val result = runCatching {
                    TappxHelper.setPersonalInfoConsent(this@BaseApplication, consentGranted)
                }
                result.exceptionOrNull()?.let { FirebaseCrashlytics.getInstance().recordException(it) }
            }

            override fun onConsentResult(
                consentGranted: Boolean,
                consentSettings: ConsentSettings
            ) {
                AppUtils.runSafely({
                    TappxHelper.applyGdprConsent(this@BaseApplication, true, consentSettings.isPersonalized, consentSettings.tcString)
                })
            }
        })
    }

    /**
     * Moves both callbacks onto the IO dispatcher, so the Unity Ads calls in ConsentSyncAction do
     * not run on the thread that delivers consent.
     */
    private fun initConsentSync() {
        adsConsent.addListener(object : ConsentListener {
            override fun onConsentGranted(consentGranted: Boolean) {
                GlobalScope.launch(Dispatchers.IO) {
                    ConsentSyncAction.onConsentGranted(this@BaseApplication, consentGranted)
                }
            }

            override fun onConsentResult(
                consentGranted: Boolean,
                consentSettings: ConsentSettings
            ) {
                GlobalScope.launch(Dispatchers.IO) {
                    ConsentSyncAction.onConsentResult(this@BaseApplication, consentSettings)
                }
            }
        })
    }

    /**
     * Runs DigitalTurbineInitAction and registers the matching consent listener.
     */
    private fun initMediationAds() {
        AppUtils.runSafely(DigitalTurbineInitAction)
        adsConsent.addListener(DigitalTurbineConsentListener())
    }

    /**
     * Reads the key and all five slot ids from resources. They are passed to SlotIds in the order
     * banner premium, banner, MREC premium, MREC and interstitial. Only the SDK call is wrapped in
     * runSafely.
     */
    private fun initAmazonAds() {
        val applicationKey = getString(R.string.amazon_application_key)
        val bannerPremiumSlotId = getString(R.string.amazon_banner_premium_slot_id)
        val bannerSlotId = getString(R.string.amazon_banner_slot_id)
        val mrecPremiumSlotId = getString(R.string.amazon_mrec_premium_slot_id)
        val mrecSlotId = getString(R.string.amazon_mrec_slot_id)
        val interstitialSlotId = getString(R.string.amazon_interstitial_slot_id)
        val slotIds = AmazonAds.SlotIds(
            bannerPremiumSlotId,
            bannerSlotId,
            mrecPremiumSlotId,
            mrecSlotId,
            interstitialSlotId
        )
        AppUtils.runSafely({
            AmazonAds.initialize(
                this,
                applicationKey,
                slotIds
            )
        })
        adsConsent.addListener(AmazonConsentListener())
    }

    private fun initMobileFuseAds() {
        AppUtils.runSafely({
            MobileFuseHelper.enableTestMode(this)
        })
        adsConsent.addListener(MobileFuseConsentListener())
    }

    /**
     * Masks uiMode with the type mask so that other bits, such as night mode, do not affect the
     * comparison.
     */
    fun isTelevision(): Boolean {
        return (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
            Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * activeNetworkInfo is null when there is no default network. The elvis operator then turns
     * that into false.
     */
    fun isNetworkConnected(): Boolean {
        val connectivityManager = applicationContext
            .getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected ?: false
    }

    /** Whether a failed stream moves the player to the next stream (true) or stops it: only while online. */
    fun shouldRetryOnError(): Boolean = isNetworkConnected()

    /** The ads settings (consent choices) are offered only to users inside the consent region. */
    fun isAdsSettingsVisible(): Boolean = adsConsent.isUserInsideConsentRegion

    fun initPicasso() {
        try {
            // Custom LRU disk cache of 5 MB
            val downloader = OkHttp3Downloader(this, 5242880L)
            // Picasso throws IllegalStateException if a singleton already exists. That case is
            // caught and logged, and the existing instance stays in use.
            Picasso.setSingletonInstance(Picasso.Builder(this).downloader(downloader).build())
        } catch (ex: IllegalStateException) {
            Timber.e("Could not customize Picasso downloader, using default parameters")
        }
    }

    /**
     * Launched on GlobalScope with the default dispatcher. The action is wrapped in runSafely, so
     * its exceptions do not reach the coroutine.
     */
    private fun startDataLoading(): Job {
        return GlobalScope.launch {
            AppUtils.runSafely(ConsentFlagsUpdateAction(this@BaseApplication))
        }
    }

    /**
     * Reads the consent state once, so every initializer sees the same values. coroutineScope with
     * joinAll suspends the caller until all twelve launches finish. An exception thrown outside
     * runSafely in one child, such as a failed resource read in initAmazonAds, cancels its
     * siblings.
     */
    private suspend fun startBackgroundWork() = coroutineScope {
        val isNotRequired = adsConsent.isNotRequired
        val tcString = adsConsent.cmpConsentString
        joinAll(
            launch { initAmazonAds() },
            launch { initApplovinAds() },
            launch { initCriteoAds() },
            launch { initVungleAds() },
            launch { initHybidAds() },
            launch { initAdMobAds() },
            launch { initInmobiAds(isNotRequired, tcString) },
            launch { initMobileFuseAds() },
            launch { initCustomAdNetwork() },
            launch { initTappxAds() },
            launch { initConsentSync() },
            launch { initMediationAds() }
        )
    }

    /**
     * The billing key is read from the meta-data entry named by a resource, and an empty string is
     * used when it is missing. connect unlocks or relocks according to the purchase state. The
     * purchase listener first forwards the result to onPurchaseUpdated, then unlocks and refreshes
     * ads whatever wasPurchased is.
     */
    fun initBilling() {
        val applicationInfo = appMetaData
        val clapClapKillKill = applicationInfo?.getString(getString(R.string.meta_billing_key))
        val recipes = clapClapKillKill ?: ""
        billingModule = BillingManager.create(this, getSkuList(), recipes)
        billingModule.connect(object : BillingManager.UnlockCallback {
            override fun onUnlockChanged(wasPurchased: Boolean) {
                if (wasPurchased) {
                    Timber.d("connect() wasPurchased=true")
                    appUnlockRepository.unlock()
                    AppOpenAdManager.refreshAdsState()
                } else {
                    Timber.d("connect() wasPurchased=false")
                    appUnlockRepository.relock()
                }
            }
        })
        billingModule.addListener(object : BillingManager.BillingListener {
            override fun onPurchaseResult(billingPurchase: BillingPurchase?, wasPurchased: Boolean) {
                onPurchaseUpdated(billingPurchase, wasPurchased)
                appUnlockRepository.unlock()
                AppOpenAdManager.refreshAdsState()
            }
        })
    }

    /**
     * The consent form needs an Activity, so it is initialized on the first activity creation. The
     * listener then unregisters itself, and later activities do not initialize it again.
     */
    fun initConsent() {
        adsConsent = GoogleConsentManager(this)

        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                adsConsent.initConsentForm(activity)
                unregisterActivityLifecycleCallbacks(this)
            }
        })

        initAds()
    }

    /**
     * The app-open manager is initialized immediately. The coroutine then suspends until consent
     * is available. Ad networks start only while the app is locked. The settings and TCF listeners
     * are added only after startBackgroundWork has joined all its initializers.
     */
    fun initAds() {
        val consent = adsConsent
        val analytics = analyticsManager
        val adId = getAppId()
        AppOpenAdManager.initialize(this, consent, analytics, appMetaData, adId)

        GlobalScope.launch {
            awaitConsent(adsConsent)
            AppOpenAdManager.onConsentReady()
            if (!appUnlockRepository.isUnlocked()) {
                startBackgroundWork()
            }
            setupConsentListener()
            initTcfConsentListener()
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleStartObserver())
    }

    /**
     * Settings changes where consent was given are ignored. Otherwise ads are refreshed. If the
     * user has also not allowed TCF personalized ads, consent is marked required on the main
     * thread. For example, consentGiven false with TCF false posts setConsentRequired(true).
     */
    private fun setupConsentListener() {
        adsConsent.addSettingsListener(object : ConsentSettingsListener {
            override fun onSettingsChanged(sdkEnabled: Boolean, consentGiven: Boolean, gdprApplicable: Boolean) {
                if (consentGiven) return
                AppOpenAdManager.onAdsConsentUpdate()
                if (adsConsent.userConsentedToTcfPersonalizedAds()) return
                Handler(Looper.getMainLooper()).post { adsConsent.setConsentRequired(true) }
            }
        })
        adsConsent.addListener(AdConsentListener())
    }

    /**
     * The repository is loaded on a background coroutine. Process start and stop events are
     * forwarded to it, each on its own coroutine, so the lifecycle callback does not wait on
     * repository work.
     */
    fun initGamesAndLifecycle() {
        gamesRepository = createGamesRepository()
        GlobalScope.launch { gamesRepository.load() }

        val lifecycleListener = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                GlobalScope.launch {
                    gamesRepository.onAppStarted()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                GlobalScope.launch {
                    gamesRepository.onAppStopped()
                }
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener)
    }

    fun isTablet() = resources.getBoolean(R.bool.is_tablet)

    /**
     * Missing meta-data throws an Error, and a missing id or key entry throws on the non-null
     * assertion, so startup stops instead of configuring with absent values. The cached location
     * is then loaded on the IO dispatcher.
     */
    fun initDataSync() {
        val b = appMetaData ?: throw Error("could not access metadata")
        val iAmYourGod = b.getString(getString(R.string.meta_config_id))

        val jesus = b.getString(getString(R.string.meta_config_key))
        AppConfig.configure(iAmYourGod!!, jesus!!, appUnlockRepository, appUsageTrackerModule)

        GlobalScope.launch(Dispatchers.IO) {
            AppConfig.loadCachedLocation(this@BaseApplication)
        }
    }

    /**
     * Queries the package manager on every access. It returns null when the package lookup fails
     * or the app declares no meta-data.
     */
    val appMetaData: Bundle?
        get() {
            var b: ApplicationInfo? = null
            try {
                b = packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                )
            } catch (androidStudioYouDestroyReality: PackageManager.NameNotFoundException) {
                androidStudioYouDestroyReality.printStackTrace()
            }
            return b?.metaData
        }

    /**
     * Returns -1 when the package info cannot be found.
     */
    val versionCode: Int
        get() {
            var result = -1
            try {
                result = AppUtils.getPackageInfoCompat(this).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return result
        }

    val versionName: String
        get() {
            // Returns an empty string when the package info cannot be found.
            var result = ""
            try {
                result = AppUtils.getPackageInfoCompat(this).versionName!!
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return result
        }

    /**
     * Private, and called only by ForegroundTraceCallback on a warm start.
     */
    private fun showAppOpenAd(activity: Activity) {
        AppOpenAdManager.AdGate.showAdIfAvailable(activity)
    }

    // Foreground/background logging

    class LifecycleLogObserver : DefaultLifecycleObserver {
        /**
         * ProcessLifecycleOwner dispatches ON_CREATE once per process, so this message is logged
         * once.
         */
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

    /**
     * Only results are handled: each one resets the app-open ad gate and passes the new TC string
     * to the ads initializer.
     */
    inner class AdConsentListener : ConsentListener {
        override fun onConsentUpdated(value: Boolean) {
        }

        override fun onConsentGranted(value: Boolean) {
        }

        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            AppOpenAdManager.AdGate.resetAdGate()
            AdsInitializer.onTcStringChanged(result.tcString)
        }
    }

    /**
     * Grant changes go to MobileFuse's consent call, and results pass only the personalization
     * flag. Both calls are wrapped in runSafely.
     */
    inner class MobileFuseConsentListener : ConsentListener {
        override fun onConsentGranted(value: Boolean) {
            AppUtils.runSafely {
                MobileFuseHelper.onConsentChanged(value)
            }
        }

        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            AppUtils.runSafely {
                MobileFuseHelper.applyPrivacyPreferences(result.isPersonalized)
            }
        }
    }

    /**
     * The granted flag goes to the CCPA call, with failures recorded in Crashlytics. Results pass
     * the personalization flag and the TC string to the GDPR call.
     */
    inner class PubmaticConsentListener : ConsentListener {
        override fun onConsentGranted(value: Boolean) {
            runCatching {
                PubMaticHelper.onCcpaConsent(value)
            }.onFailure { e ->
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            AppUtils.runSafely {
                PubMaticHelper.onGdprConsent(result.isPersonalized, result.tcString)
            }
        }
    }

    /**
     * The granted flag sets Vungle's GDPR status, and results set its consent from the
     * personalization flag.
     */
    inner class VungleConsentListener : ConsentListener {
        override fun onConsentGranted(value: Boolean) {
            AppUtils.runSafely {
                VungleGdprManager.INSTANCE.setGdprStatus(value)
            }
        }

        override fun onConsentResult(value: Boolean, result: ConsentSettings) {
            val hasConsent = result.isPersonalized
            AppUtils.runSafely {
                VungleGdprManager.INSTANCE.setGdprConsent(hasConsent)
            }
        }
    }

    /** Starts the startup trace on the first created activity and releases it once every activity is stopped. */
    inner class TraceStartCallback(
        private val isFirstCreate: AtomicBoolean,
        private val app: BaseApplication,
        private val tracedStartedCount: AtomicInteger
    ) : ActivityLifecycleListener {
        /**
         * The flag starts as true and is cleared atomically, so only the first created activity
         * starts the trace.
         */
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            if (isFirstCreate.getAndSet(false)) {
                playClickTrace!!.start()
            }
        }

        override fun onActivityStarted(activity: Activity) {
            tracedStartedCount.incrementAndGet()
        }

        /**
         * When the count drops to zero, the trace reference is dropped. The callback unregisters
         * itself on this first stop, so later starts and stops are no longer counted.
         */
        override fun onActivityStopped(activity: Activity) {
            if (tracedStartedCount.decrementAndGet() <= 0) {
                playClickTrace = null
            }
            app.unregisterActivityLifecycleCallbacks(this)
        }
    }

    /** Shows an app open ad on a warm start (the first activity started after the app went to background). */
    inner class ForegroundTraceCallback(
        private val activeCount: AtomicInteger,
        private val warmStartTicker: AtomicBoolean,
        private val app: BaseApplication
    ) : ActivityLifecycleListener {
        /**
         * Example: A starts with count 1 and the flag false, so no ad is shown. A stops, the count
         * is 0 and the flag becomes true. A starts again with count 1, the flag is consumed, and
         * an ad is shown unless one is already showing.
         */
        override fun onActivityStarted(activity: Activity) {
            // First activity started after the app went to background
            if (activeCount.incrementAndGet() == 1 && warmStartTicker.getAndSet(false) &&
                !AppOpenAdManager.AdGate.isShowingAd()
            ) {
                app.showAppOpenAd(activity)
            }
        }

        /**
         * Hitting zero means no activity is visible, so the next start is treated as a return from
         * the background.
         */
        override fun onActivityStopped(activity: Activity) {
            if (activeCount.decrementAndGet() <= 0) {
                warmStartTicker.set(true)
            }
        }
    }

    /** Closes eligible activities after [autoCloseSeconds] and reports whether that happened. */
    inner class AutoFinishCallbacks : ActivityLifecycleListener {
        /**
         * Volatile so that the coroutine and the lifecycle callbacks always see the latest job
         * reference.
         */
        @Volatile private var job: Job? = null
        /**
         * True only when the last eligible activity got an auto-close timer. When it is false,
         * destruction reports nothing.
         */
        private val adsEligible = AtomicBoolean(false)
        /**
         * Set only when the timer itself finishes the activity. It distinguishes auto-closing from
         * the user closing the activity.
         */
        val finishRequested = AtomicBoolean(false)

        /**
         * Example: with autoCloseSeconds at 3, which is below the 5-second minimum, no timer
         * starts and adsEligible is false. With 10, the job waits 10000 ms on the main thread
         * before finishing the activity.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (!AppOpenAdManager.AdGate.isEligible(activity)) return

            val delaySeconds = autoCloseSeconds
            if (delaySeconds < 5) {
                adsEligible.set(false)
                return
            }

            adsEligible.set(true)
            finishRequested.set(false)
            analyticsManager.beganShowingAutoCloseInterstitial()

            job = GlobalScope.launch(Dispatchers.Main) {
                delay(delaySeconds * 1000L)
                // Stops here if the job was cancelled, so an activity the user already left is not
                // finished.
                ensureActive()
                AppUtils.runSafely {
                    // Skips activities that are already finishing or destroyed. finishRequested
                    // stays false, and their closing counts as manual.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        finishRequested.set(true)
                        activity.finish()
                    }
                }

                cancelJob()
            }
        }

        /**
         * Cancels the pending timer so that it cannot fire for this activity after it is gone.
         * Then it reports whether the timer or the user closed it.
         */
        override fun onActivityDestroyed(activity: Activity) {
            if (!AppOpenAdManager.AdGate.isEligible(activity)) return
            if (!adsEligible.get()) return

            cancelJob()

            if (finishRequested.get()) {
                analyticsManager.autoClosedInterstitial()
            } else {
                analyticsManager.userClosedInterstitialManually()
            }
        }

        /**
         * Cancels any running timer and clears the reference, so repeated calls are harmless.
         */
        private fun cancelJob() {
            if (job == null) return
            job?.cancel()
            job = null
        }
    }

    companion object {

        /**
         * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var sInstance: BaseApplication
            private set

        /**
         * The JvmName gives Java callers an instance() getter, alongside the static getInstance().
         * Both return sInstance.
         */
        @get:JvmName("instance")
        val instance: BaseApplication
            get() = sInstance

        @JvmStatic
        fun getInstance(): BaseApplication = sInstance
    }
}

/** Passes the TCF purposes granted on a consent result to the analytics consent flags. */
class ConsentFlagsUpdateAction(private val app: BaseApplication) : () -> Unit {
    override fun invoke() {
        // TCF purposes granted either by consent or by legitimate interest
        val purposes = IabTcfUtils.getPurposeConsentIds(app) union
            IabTcfUtils.getPurposeLegitimateInterestIds(app)
        // Purpose 1 in TCF is device storage and access. Example: purposes {1, 3} give storage
        // true, ad user data false because 7 is missing, and personalization false because 4 is
        // missing.
        val hasStorage = purposes.contains(1)
        val hasAdUserData = purposes.contains(1) && purposes.contains(7)
        val hasAdPersonalization = purposes.contains(3) && purposes.contains(4)
        app.analyticsManager.setConsentFlags(purposes.contains(1), hasStorage, hasAdUserData, hasAdPersonalization)
    }
}

/** Passes consent changes on to Unity Ads. */
object ConsentSyncAction {
    /**
     * Passes the granted flag to Unity Ads as its GDPR consent, inside runSafely.
     */
    fun onConsentGranted(app: BaseApplication, value: Boolean) {
        AppUtils.runSafely {
            UnityAdsHelper.setGdprConsent(app, value)
        }
    }

    /**
     * Passes the additional-consent string from the result to Unity Ads.
     */
    fun onConsentResult(app: BaseApplication, result: ConsentSettings) {
        AppUtils.runSafely {
            UnityAdsHelper.applyAdditionalConsent(app, result.additionalConsent)
        }
    }
}
