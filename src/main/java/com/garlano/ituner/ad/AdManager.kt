/*
 * Drives the app's ads from activity lifecycle calls, consent state and Firebase Remote Config.
 * After inject supplies the application and ads use case, onCreate, onStart, onStop and onDestroy
 * move a three-step state and paired counters and, once consent is not needed, build the
 * interstitial, banner, MREC, native and app-open wrappers, attach them to the current activity
 * and trigger remote config fetches. While consent is pending, lifecycle calls only record the
 * state, the latest activity and the banner container, and onCmpConsentChanged replays onCreate
 * and onStart on them once consent arrives. Remote values reach the wrappers through the parameter
 * objects below, and paid-ad events go to the revenue tracker and an optional external listener.
 */
package com.garlano.ituner.ad

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.garlano.coreprovider.ads.appopen.AppOpenAdsWrapper
import com.garlano.coreprovider.ads.appopen.AppOpenRemoteParameters
import com.garlano.coreprovider.ads.banners.BannerRefreshTimer
import com.garlano.coreprovider.ads.banners.BannerWrapper
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.domain.RemoteFrequencyCap
import com.garlano.coreprovider.ads.interstitials.InterstitialBaseWrapper
import com.garlano.coreprovider.ads.interstitials.InterstitialDynamicParameters
import com.garlano.coreprovider.ads.interstitials.InterstitialWrapper
import com.garlano.coreprovider.ads.interstitials.InterstitialsCombinationRule
import com.garlano.coreprovider.ads.interstitials.FrequencyMode.AND
import com.garlano.coreprovider.ads.interstitials.FrequencyMode.OR
import com.garlano.coreprovider.ads.interstitials.PriorityInterstitialWrapper
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.AppOpenEvents
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.ads.natives.NativeAdsWrapper
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferences
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.ad.AdManager.State.INITIALIZED
import com.garlano.ituner.ad.AdManager.State.NOT_INITIALIZED
import com.garlano.ituner.ad.AdManager.State.RUNNING
import com.garlano.ituner.ad.usecase.AdRevenueTracker
import com.garlano.ituner.ad.usecase.AdsProvider
import com.garlano.ituner.ad.usecase.RemoteAdsUseCase
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber
import java.lang.ref.WeakReference
import kotlin.math.log10
import kotlin.math.roundToLong

/**
 * Lifecycle and setup methods hold this object's lock, while the query and show methods read state
 * without it.
 */
object AdManager : AdsPaidEventListener {
    /**
     * Set by inject; reading it earlier throws, and so does the first use of
     * adPreferencesDataSource, whose lazy initializer needs it.
     */
    internal lateinit var application: BaseApplication
    private lateinit var useCase: AdsProvider
    /**
     * Built in onCreate once consent is not needed and cleared by the last onDestroy, so paid
     * events outside that span are not tracked here.
     */
    private var reportAnalyticsLtv: AdRevenueTracker? = null
    private val adPreferencesDataSource: AdPreferences by lazy { AdPreferences(application) }

    /**
     * NOT_INITIALIZED until the first onCreate, INITIALIZED after onCreate or after the last
     * onStop, RUNNING after onStart.
     */
    private var state: State = NOT_INITIALIZED
    /**
     * Counts onCreate calls not yet matched by onDestroy, so overlapping activities share the
     * wrappers. Example: A created, B created gives 2; A destroyed gives 1 and everything stays
     * alive.
     */
    private var createdCount = 0
    /**
     * Same pairing for onStart and onStop; only the stop that brings it to 0 detaches
     * interstitials and banners.
     */
    private var startedCount = 0
    /**
     * This is evaluated when the object is first touched. It reads BaseApplication.instance, so the
     * application must exist before AdManager is first used.
     */
    private var needsUserConsent = checkNeedsConsent()
    /**
     * Makes useCase.initAdsSdk run at most once per process; onDestroy never resets it.
     */
    private var initializedSDKs = false
    /**
     * Latest activity from onCreate or onStart, held weakly so a pending consent does not keep it
     * alive; onCmpConsentChanged replays lifecycle calls on it.
     */
    private var consentActivity: WeakReference<Activity>? = null
    /**
     * Container from the latest onStart; onCreate sets it to null.
     */
    private var consentBannerContainer: WeakReference<ViewGroup?>? = null
    private val remoteConfig: FirebaseRemoteConfig by lazy {
        FirebaseRemoteConfig.getInstance()
    }

    /**
     * Receives every paid event after the revenue tracker; set through setOnPaidEventListener.
     */
    private var onPaidEventListener: AdsPaidEventListener? = null

    private var interstitialWaterfall: InterstitialBaseWrapper? = null
    private var bannerWaterfall: BannerWrapper? = null
    private var mrecBannersWaterfall: BannerWrapper? = null
    private var nativeWaterfall: NativeAdsWrapper? = null

    /**
     * Passed to each interstitial wrapper when it is built, so assigning a new object later
     * reaches only wrappers built afterwards. The default ignores every event.
     */
    @get:Synchronized @set:Synchronized
    var interstitialEvents: InterstitialEvents = object :
        InterstitialEvents {
        override fun onShowFailed() {
            // no-op
        }

        override fun onLoadStart() {
            // no-op
        }

        override fun onDisplayed() {
            // no-op
        }
    }

    /**
     * Built once in initAppOpenAds and released by the last onDestroy.
     */
    private var appOpenAdsWaterfall: AppOpenAdsWrapper? = null
    /**
     * Each call reads remote config afresh, so values activated by a later fetch are seen on the
     * next call without rebuilding the interstitial wrapper.
     */
    private val interstitialParameters = object : InterstitialDynamicParameters {
        override fun getVariableTimeBetweenInterstitialsMillis(): Long {
            // Divides the base interval in seconds by log10(sessionCount + 1), so the wait shrinks
            // as sessions grow. Example: base 90 with 9 sessions gives 90 / 1 = 90. With 0
            // sessions the divisor is 0 and a positive base gives infinity.
            val timeToFirstInterstitial = getFirebaseTimeBetweenInterstitials() / log10(BaseApplication.instance.appUsageTrackerModule.sessionCount.toDouble() + 1)
            // Clamped to 120..300 seconds, then turned into milliseconds: the 90 above becomes
            // 120000 ms, and infinity rounds to Long.MAX_VALUE and becomes 300000 ms.
            return timeToFirstInterstitial.roundToLong().coerceIn(
                120, // 2 minutes
                300 // 5 minutes
            ) * 1000
        }

        override fun getFixedTimeBetweenInterstitialsMillis(): Long {
            val value = remoteConfig.getValue("NEW_TIME_BETWEEN_INTERSTITIALS")
            // Remote or in-app default values are used; an unparsable value or no value at all
            // gives 180 seconds.
            val secondsToWait = when(value.source) {
                FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching {value.asLong()}.getOrElse { 180L }
                else -> 180L
            }
            // Negative seconds become 0, so 180 gives 180000 ms and -5 gives 0.
            return secondsToWait.coerceAtLeast(0) * 1000
        }

        override fun getClicksNeededForZappingInterstitial(): Int {
            val remoteKeyInteractionsBetweenInters = remoteConfig.getValue("interactions_between_interstitials")
            // With neither a remote nor a default value the rule is 3 clicks; the Long is narrowed
            // to Int.
            val clicks = when(remoteKeyInteractionsBetweenInters.source) {
                FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> remoteKeyInteractionsBetweenInters.asLong()
                else -> 3L
            }.toInt()
            return clicks
        }

        override fun getTimeToFirstInterstitialMillis(): Long {
            val timeToFirstInterstitial = when (remoteConfig.getValue("time_to_first_interstitial").source) {
                FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> {
                    remoteConfig.getValue("time_to_first_interstitial").asLong()
                }
                else -> 600L // 10 minutes
            }
            // Seconds to milliseconds, so the 600 second fallback gives 600000 ms.
            return timeToFirstInterstitial * 1000
        }

        override fun testWaterfallTimeoutMillis(): Long {
            val value = remoteConfig.getValue("TEST_INTERSTITIALS_TIMEOUT_MILLIS")
            // Parse failures are recorded in Crashlytics and, like a missing value, give 86400000
            // ms.
            return if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || value.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
                runCatching { value.asLong() }
                    .onFailure { throwable ->
                        FirebaseCrashlytics.getInstance().recordException(throwable)
                    }
                    .getOrElse { 86400000 }
            } else {
                86400000
            }
        }

        // The caps RemoteAdsUseCase parses from remote config.
        override fun getNetworks(): List<RemoteFrequencyCap> = useCase.getInterstitialFrequencyCaps()

        override fun getClicksAndTimeCombination(): InterstitialsCombinationRule {
            val value = remoteConfig.getValue("ADS_RULE_CLICKS_AND_TIME")
            return if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || value.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
                val remoteValue = value.asString().trim()
                // Matching is exact after trimming: only E, e, and, AND select AND; other text
                // such as And selects OR, as does a missing value.
                when (remoteValue) {
                    "E", "e", "and", "AND" -> AND
                    else -> OR
                }
            } else {
                OR
            }
        }

        // Base interval in seconds for getVariableTimeBetweenInterstitialsMillis; 90 when neither
        // a remote nor a default value exists.
        private fun getFirebaseTimeBetweenInterstitials(): Long {
            val value = remoteConfig.getValue("constant_time_between_interstitial")
            return if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || value.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
                value.asLong()
            } else {
                90
            }
        }
    }

    private val bannerParameters = object :
        BannerRefreshTimer {
        // Refresh period in seconds from remote config, 120 as fallback, returned in milliseconds
        // (120000).
        override fun getRefreshInterval(): Long {
            val segundos = when(remoteConfig.getValue("HUAWEI_RESTART_BANNER_SECONDS").source) {
                FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> remoteConfig.getValue("HUAWEI_RESTART_BANNER_SECONDS").asLong()
                else -> 120L
            }
            return segundos * 1000
        }
    }

    /**
     * Handed to the app-open wrapper, so a shown app-open ad reaches the interstitial wrapper, if
     * one exists, through onAppOpenDisplayed.
     */
    private val appOpenEvents = object : AppOpenEvents {
        override fun onShowSuccess() {
            // If we show an AppOpen, we will suppress Interstitials
            interstitialWaterfall?.onAppOpenDisplayed()
        }
    }

    /**
     * Created once by initRemoteConfig; remoteConfigFetch does nothing while it is null. On each
     * completed fetch, successful or not, it refreshes the use case's remote settings and the
     * app-open state.
     */
    private var remoteConfigOnComplete: OnCompleteListener<Boolean>? = null

    /**
     * AdManager is a singleton which wraps a waterfall of ad WRAPPERS and ad FACTORIES.
     *
     * In order to make this system executable, it must be inject()-ed before use.
     *
     * Then, it must be hooked up to the activity lifecycle events: onCreate, onStart, onStop and onDestroy.
     */
    @Synchronized
    fun inject(myApplication: BaseApplication, mibeFenApiKey: String) {
        // Must run before any lifecycle call, because onCreate reads the lateinit useCase and
        // application.
        this.application = myApplication
        useCase = RemoteAdsUseCase(myApplication, myApplication.appMetaData, mibeFenApiKey).apply { updateMibeFen() }
    }

    /**
     * Re-checks consent only while it is still pending; once it has been granted, later calls
     * return at the second early return.
     */
    @Synchronized
    fun onCmpConsentChanged() {
        if (state == NOT_INITIALIZED) {
            // Activity lifecycle events didn't even start yet,  ignore
            Timber.d("Can't lateinit, state is ${state}")
            return
        }

        if (!needsUserConsent) {
            // it had consent, and, therefore, AdManager was already initialized. Nothing to do.
            Timber.d("AdManager onCmpChanged(), was already initialized before")
            return
        }

        needsUserConsent = checkNeedsConsent()
        if (!needsUserConsent) {
            Timber.d("AdManager onCmpChanged(), executing late init")
            // It needed consent, and it has consent. Initialize AdManager like if it were onCreate()
            consentActivity?.get()?.let { activity ->
                when (state) {
                    // Replays onCreate then onStart on the stored activity, so the wrappers are
                    // built and attached as if consent had been there from the start.
                    RUNNING -> {
                        // Read before onCreate runs, because onCreate sets consentBannerContainer
                        // to null.
                        val banners = consentBannerContainer?.get()
                        createdCount--
                        startedCount--
                        onCreate(activity)
                        // onCreate set the state to INITIALIZED and bumped createdCount. onStart
                        // restores RUNNING and bumps startedCount; both were taken back first, so
                        // the counters do not include the replayed calls.
                        onStart(activity, banners)
                    }
                    // Only onCreate is replayed; createdCount is taken back first so the replay
                    // does not count as a second activity.
                    INITIALIZED -> {
                        createdCount--
                        onCreate(activity)
                    }
                    // Not reached, since the early return at the top already handles
                    // NOT_INITIALIZED under the same lock.
                    NOT_INITIALIZED -> {
                        // no-op
                    }
                }
            }
        }
    }

    /**
     * Counting, state and the stored activity are updated even while consent is pending, so a
     * later replay and onDestroy stay balanced.
     */
    @Synchronized
    fun onCreate(activity: Activity) {
        createdCount++
        state = INITIALIZED
        consentActivity = WeakReference(activity)
        // A replay after only onCreate therefore passes no container, rather than one from an
        // earlier onStart.
        consentBannerContainer = null

        if (needsUserConsent) {
            Timber.d("AdManager.onCreate(), we need user consent")
            return
        }
        Timber.d("AdManager.onCreate(), we have consent")

        // The ad SDKs are set up once per process. onDestroy clears reportAnalyticsLtv, so it is
        // rebuilt here whenever it is missing.
        if (!initializedSDKs) {
            initializedSDKs = true
            useCase.initAdsSdk()
        }
        if (reportAnalyticsLtv == null) {
            reportAnalyticsLtv = AdRevenueTracker(application.analyticsManager, adPreferencesDataSource, CrashReporter)
        }

        // Each init reuses an existing wrapper and builds one only when missing; interstitials
        // still get onCreate and the standard banner gets loadNext on every call.
        val adsConsent = application.adsConsent
        initInterstitials(adsConsent)
        initBanners(adsConsent)
        initMrecBanners(adsConsent)
        initNatives()
        // Holds here whenever AppConfig.isLocked, since state was just set to INITIALIZED; it runs
        // before initAppOpenAds so the fetch started there finds a listener.
        if (this.isInitialized) {
            initRemoteConfig()
        }
        initAppOpenAds(activity.application, adsConsent)
    }

    /**
     * Runs for each destroyed activity; teardown happens only when createdCount reaches 0.
     */
    @Synchronized
    fun onDestroy() {
        // Avoid destroying waterfall if there are still some activities using it
        if (--createdCount > 0) {
            return
        }

        // State and activity are reset even while consent is pending, when no wrappers have been
        // built.
        state = NOT_INITIALIZED
        consentActivity = null

        if (needsUserConsent) {
            return
        }

        // Releases the interstitial, standard banner and app-open wrappers and the revenue
        // tracker, which the next onCreate builds again; the MREC and native wrappers are kept.
        interstitialWaterfall?.onDestroy()
        interstitialWaterfall = null
        bannerWaterfall?.release()
        bannerWaterfall = null
        appOpenAdsWaterfall?.onDestroy()
        appOpenAdsWaterfall = null
        reportAnalyticsLtv = null
    }

    @Synchronized
    fun onStart(activity: Activity, banners: ViewGroup?) {
        startedCount++
        state = RUNNING
        consentActivity = WeakReference(activity)
        // Stored even while consent is pending, so onCmpConsentChanged can attach banners to it
        // later.
        consentBannerContainer = WeakReference(banners)

        if (needsUserConsent) {
            return
        }

        // With state just set to RUNNING this depends only on AppConfig.isLocked; when that is
        // false the container is hidden and nothing is attached.
        if (this.isRunning) {
            interstitialWaterfall?.onStart(activity)
            banners?.let { banners ->
                banners.isVisible = true
                bannerWaterfall?.attach(activity, banners)
            }
            // Each start may fetch, limited by the age check in remoteConfigFetch.
            remoteConfigFetch()
        } else {
            banners?.let { banners ->
                banners.isVisible = false
            }
        }
    }

    /**
     * Only the last stop drops back to INITIALIZED and detaches interstitials and the standard
     * banner.
     */
    @Synchronized
    fun onStop() {
        // Avoid stopping waterfall if there are still some activities using it
        if (--startedCount > 0) {
            return
        }

        state = INITIALIZED

        if (needsUserConsent) {
            return
        }

        interstitialWaterfall?.onStop()
        bannerWaterfall?.detach()
    }

    /**
     * Null while consent is pending, and also before the first onCreate with consent builds the
     * wrapper.
     */
    internal fun getNativeWrapper(): NativeAdsWrapper? = if (needsUserConsent) {
        null
    } else {
        nativeWaterfall
    }

    /**
     * False unless RUNNING, AppConfig.isLocked, consent not needed and an interstitial wrapper
     * exists; the wrapper then decides.
     */
    fun canLoadInterstitials(): Boolean {
        return if (isRunning && !needsUserConsent) {
            interstitialWaterfall?.canLoadInterstitials() ?: false
        } else {
            false
        }
    }

    /**
     * Does nothing outside RUNNING, while AppConfig.isLocked is false or while consent is pending.
     */
    fun showInterstitial() {
        if (isRunning && !needsUserConsent) {
            interstitialWaterfall?.showInterstitial()
        }
    }

    /**
     * Depends only on consent and the wrapper, not on state or AppConfig.isLocked as showAppOpen
     * does.
     */
    fun isAppOpenEnabled(): Boolean {
        return if (needsUserConsent) {
            false
        } else {
            appOpenAdsWaterfall?.isEnabled() ?: false
        }
    }

    /**
     * Not gated by consent or state; null until an app-open wrapper exists.
     */
    fun getAppOpenParameters(): AppOpenRemoteParameters? {
        return appOpenAdsWaterfall?.getRemoteParameters()
    }

    fun preloadAppOpen() {
        if (needsUserConsent) return
        // Needs INITIALIZED or RUNNING with AppConfig.isLocked, so it can preload while no
        // activity is started.
        if (!isAtLeastInitialized) return
        appOpenAdsWaterfall?.loadAd()
    }

    /**
     * Returns the wrapper's answer, or false when state, lock or consent rule out showing or no
     * wrapper exists.
     */
    fun showAppOpen(activity: Activity, markAsShown: Boolean): Boolean {
        return if (isAtLeastInitialized && !needsUserConsent) {
            appOpenAdsWaterfall?.showAdIfAvailable(activity, markAsShown) ?: false
        } else {
            false
        }
    }

    fun isShowingAppOpen(): Boolean {
        return if (isAtLeastInitialized && !needsUserConsent) {
            appOpenAdsWaterfall?.isShowing() ?: false
        } else {
            false
        }
    }

    @Synchronized
    fun startMrecBanners(activity: Activity, bannerContainer: ViewGroup) {
        if (needsUserConsent) {
            return
        }

        // Attaches only while RUNNING; onCreate builds the MREC wrapper but does not load it,
        // unlike the standard banner.
        if (state == RUNNING) {
            mrecBannersWaterfall?.attach(activity, bannerContainer)
        }
    }

    /**
     * Detaches whatever the state; does nothing while consent is pending.
     */
    @Synchronized
    fun stopMrecBanners() {
        if (needsUserConsent) {
            return
        }
        mrecBannersWaterfall?.detach()
    }

    /**
     * Reads stored preferences directly, so it works before onCreate as long as inject has run.
     */
    fun getUserLTV(): Long {
        return adPreferencesDataSource.getAnalyticsLtvUsd()
    }

    /**
     * True in INITIALIZED or RUNNING while AppConfig.isLocked, the same rule as
     * isAtLeastInitialized.
     */
    val isInitializedPublic: Boolean
        get() = state != NOT_INITIALIZED && AppConfig.isLocked

    /**
     * Asks the consent source on every call, unlike the cached needsUserConsent field that gates
     * this object.
     */
    fun needsConsent(): Boolean = checkNeedsConsent()

    private fun checkNeedsConsent(): Boolean =
        BaseApplication.instance.adsConsent.needsConsentForAdManager()

    /**
     * Every state gate also needs AppConfig.isLocked, so while it is false ads stay inactive
     * whatever the lifecycle state.
     */
    private val isRunning: Boolean
        get() = state == RUNNING && AppConfig.isLocked
    private val isInitialized: Boolean
        get() = state == INITIALIZED && AppConfig.isLocked
    private val isAtLeastInitialized: Boolean
        get() = AppConfig.isLocked && when (state) {
            INITIALIZED, RUNNING -> true
            else -> false
        }

    private fun initInterstitials(consent: AdsConsent) {
        if (interstitialWaterfall == null) {
            // The wrapper type and its flags are read from remote config only when building, so a
            // changed flag applies after the next full teardown.
            interstitialWaterfall = if (this.useMultipleInterstitials()) {
                PriorityInterstitialWrapper(
                    useWaitForPremiumInterstitial = this.useWaitForPremiumInterstitial(),
                    useAppopenAffectsInterstitials = this.useAppOpenAffectsInterstitials(),
                    factory = useCase.getInterstitialFactory(),
                    interstitialParameters = interstitialParameters,
                    consentUseCase = consent,
                    adPreferencesUseCase = adPreferencesDataSource,
                    paidEventListener = this,
                    interstitialEvents = interstitialEvents
                )
            } else {
                InterstitialWrapper(
                    useAppopenAffectsInterstitials = this.useAppOpenAffectsInterstitials(),
                    factory = useCase.getInterstitialFactory(),
                    parameters = interstitialParameters,
                    consentUseCase = consent,
                    adPreferencesUseCase = adPreferencesDataSource,
                    paidEventListener = this,
                    interstitialEvents = interstitialEvents
                )
            }
        }
        interstitialWaterfall?.onCreate()
    }

    /**
     * Banner wrappers report paid events to the application, so their revenue does not pass
     * through onPaidEvent.
     */
    private fun initBanners(consent: AdsConsent) {
        if (bannerWaterfall == null) {
            bannerWaterfall = BannerWrapper(
                waterfallName = "normal",
                factory = useCase.getStandardBannerFactory(),
                dynamicParameters = bannerParameters,
                adsConsent = consent,
                paidEventListener = application
            )
        }
        // Runs on every onCreate, including when the wrapper already existed.
        bannerWaterfall?.loadNext()
    }

    /**
     * Built but not loaded here; attaching waits for startMrecBanners.
     */
    private fun initMrecBanners(consent: AdsConsent) {
        if (mrecBannersWaterfall == null) {
            mrecBannersWaterfall = BannerWrapper(
                waterfallName = "MREC",
                factory = useCase.getMrecBannerFactory(),
                dynamicParameters = bannerParameters,
                adsConsent = consent,
                paidEventListener = application
            )
        }
    }

    private fun initNatives() {
        if (nativeWaterfall == null) {
            nativeWaterfall = NativeAdsWrapper(useCase.nativeFactory, application)
        }
    }

    /**
     * The first creation also starts a fetch; every call then pushes the current enable flag and
     * parameters to the wrapper.
     */
    private fun initAppOpenAds(application: Application, consent: AdsConsent) {
        if (appOpenAdsWaterfall == null) {
            appOpenAdsWaterfall = AppOpenAdsWrapper(
                factory = useCase.appOpenFactory,
                useAppopenAffectsInterstitials = this.useAppOpenAffectsInterstitials(),
                consent = consent,
                adPreferencesUseCase = adPreferencesDataSource,
                appUsageTrackerCallback = UsageCountSupplier(BaseApplication.instance.appUsageTrackerModule),
                application = application,
                paidEventListener = this,
                appOpenEvents = this.appOpenEvents,
            )
            remoteConfigFetch()
        }

        updateAppOpenState()
    }

    /**
     * Called from onCreate and after every completed fetch, so the app-open wrapper follows the
     * activated remote values.
     */
    private fun updateAppOpenState() {
        val wrapper = appOpenAdsWaterfall ?: return
        val enabled = remoteIsAppOpenEnabled()
        val paramString = remoteConfig.getString("APP_OPEN_PARAMS")
        wrapper.updateRemoteParameters(enabled, AppOpenRemoteParameters.fromJson(paramString))
    }

    /**
     * Called only from onCreate; the listener is created once and kept for the process, while the
     * use case refreshes its remote settings right away.
     */
    private fun initRemoteConfig() {
        if (remoteConfigOnComplete != null) return
        remoteConfigOnComplete = OnCompleteListener { task ->
            Timber.d("Firebase finished fetching -> SUCCESS=${task.isSuccessful}")
            useCase.refreshRemoteConfig()
            updateAppOpenState()
        }
        useCase.refreshRemoteConfig()
    }

    private fun remoteConfigFetch() {
        val listener = remoteConfigOnComplete ?: return
        val lastFetch = remoteConfig.info.fetchTimeMillis
        // Fetches only when the last fetch is older than 86400000 / 90 = 960000 ms, which is 16
        // minutes.
        if (System.currentTimeMillis() - lastFetch > 24 * 60 * 60 * 1000 / 90) {
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener(listener)
        } else {
            Timber.d("FirebaseRemoteConfig last fetch call was ${(System.currentTimeMillis() - lastFetch)/1000} seconds ago, ignoring fetch")
        }
    }

    /**
     * A remote or in-app default value wins; with neither, app-open ads are enabled.
     */
    private fun remoteIsAppOpenEnabled(): Boolean {
        val remoteValue = remoteConfig.getValue("APP_OPEN_ADS_ENABLED")
        return if (remoteValue.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || remoteValue.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
            remoteValue.asBoolean()
        } else {
            true
        }
    }

    /**
     * True selects PriorityInterstitialWrapper, false InterstitialWrapper; true when no value
     * exists.
     */
    private fun useMultipleInterstitials(): Boolean {
        val value = remoteConfig.getValue("ADS_MULTIPLE_INTERSTITIALS")
        return if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || value.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
            value.asBoolean()
        } else {
            true
        }
    }

    /**
     * Given to both the interstitial and app-open wrappers when each is built; true when no value
     * exists.
     */
    private fun useAppOpenAffectsInterstitials(): Boolean {
        val value = remoteConfig.getValue("ADS_APP_OPEN_IS_INTERSTITIAL")
        return if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || value.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
            value.asBoolean()
        } else {
            true
        }
    }

    /**
     * Only PriorityInterstitialWrapper receives this flag; true when no value exists.
     */
    private fun useWaitForPremiumInterstitial(): Boolean {
        val value = remoteConfig.getValue("ADS_WAITING_FOR_PREMIUM")
        return if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || value.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
            value.asBoolean()
        } else {
            true
        }
    }

    /**
     * Paid events from the interstitial and app-open wrappers arrive here; the tracker is skipped
     * when null, and the external listener is called either way.
     */
    override fun onPaidEvent(type: PaidAdType, value: PaidAdValue) {
        reportAnalyticsLtv?.trackLtv(type, value)
        onPaidEventListener?.onPaidEvent(type, value)
    }

    enum class State {
        NOT_INITIALIZED,
        INITIALIZED,
        RUNNING
    }

    /**
     * Plain accessors for the external paid-event listener; null means no forwarding.
     */
    fun getOnPaidEventListener() = onPaidEventListener
    fun setOnPaidEventListener(onPaidEventListener: AdsPaidEventListener?) {
        this.onPaidEventListener = onPaidEventListener
    }
}
