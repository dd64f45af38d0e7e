/*
 * Coordinates one interstitial request per factory configuration: it decides when to preload each
 * one and when to show a loaded one. onStart attaches an activity and preloads. onStop, onCreate
 * and onDestroy detach, and onStop and onDestroy also cancel retries posted on a Handler bound to
 * the constructing thread's looper. showInterstitial counts a click in AdPreferences and checks
 * the click and time conditions, joined by OR or AND. It then shows the first or best loaded
 * request, or leaves a pending currentTrigger that a later load or error callback acts on. Every
 * overridden entry point is synchronized on the manager, and so are the load, dismiss and error
 * callbacks.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.garlano.coreprovider.ads.domain.FrequencyCapPrefsCounter
import com.garlano.coreprovider.ads.domain.RemoteFrequencyCap
import com.garlano.coreprovider.ads.interstitials.factory.BaseInterstitialFactory
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.ads.listeners.AdLoadListener
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferences
import java.util.concurrent.TimeUnit
import kotlin.math.max
import timber.log.Timber

/**
 * sequential makes the first configured request the preferred one to show, while parallel shows
 * the best loaded one; cancelFirstOnSession lets an app-open ad remove the first-session bypass.
 */
@Suppress("MemberVisibilityCanBePrivate")
internal class InterstitialManager(
    private val sequential: Boolean,
    private val cancelFirstOnSession: Boolean,
    private val factory: BaseInterstitialFactory,
    private val dynamicParameters: InterstitialConfig,
    private val adsConsent: AdsConsent,
    private val adPreferences: AdPreferences,
    private val paidEventListener: AdLoadListener,
    private val interstitialEvents: InterstitialEvents
) : InterstitialBaseWrapper {

    /**
     * Set by onStart and cleared by onCreate, onStop and onDestroy; loads and shows return early
     * while it is false.
     */
    private var attached = false
    private var activity: Activity? = null
    private var dismissed = false
    /**
     * A value other than None means a show was asked for while nothing suitable was loaded;
     * onAdLoaded and onLoadError read it to finish or fail that show.
     */
    private var currentTrigger: ShowOrigin = ShowOrigin.None
    private val requests: MutableList<RequestInfo>
    /**
     * True until the first show or an app-open cancel, and again after onDestroy; while true,
     * showInterstitial ignores the click and time conditions.
     */
    private var firstSession = true
    private val handler: Handler

    init {
        // New object => we have just started a new session => cancel whatever happened before
        resetClickCount()
        // The list keeps the order of factory.configurations, so firstRequest is the first
        // configured ad unit.
        requests = createRequests(factory)

        // The constructor must run on a thread that has a Looper or this throws, and retries are
        // posted to that looper.
        handler = Handler(Looper.myLooper()!!)
    }

    private val modeName: String
        get() = when (dynamicParameters.adConfig) {
            FrequencyMode.OR -> "OR"
            FrequencyMode.AND -> "AND"
        }

    val firstRequest: RequestInfo
        get() = requests.first()

    /**
     * Priority comes from the network's position in networksOrder, so the earliest-ordered loaded
     * network wins; the result is null when nothing is loaded.
     */
    val bestLoadedRequest: RequestInfo?
        get() = requests.filter { it.isLoaded }.maxByOrNull { it.priority }

    /**
     * Persists the count so it survives restarts; showRequest and init reset it to 0.
     */
    private fun incrementClicks(): Int {
        val count = adPreferences.getCapImpressionCount() + 1
        adPreferences.setCapImpressionCount(count)
        return count
    }

    /**
     * Reuses the stored counter unless it has expired, otherwise starts a new window from the
     * remote cap at now, then adds one impression; a null result makes callers drop the stored
     * counter.
     */
    private fun resolveCap(
        counter: FrequencyCapPrefsCounter?,
        cap: RemoteFrequencyCap
    ): FrequencyCapPrefsCounter? {
        val now = System.currentTimeMillis()
        val withValidCounter = counter
            ?.takeUnless { it.isExpired(now) }
            ?: FrequencyCapPrefsCounter.fromRemoteCap(cap, now)

        return withValidCounter
            ?.withIncrementedImpressions()
    }

    /**
     * Runs when an ad is shown: stored counters whose remote cap is gone are cleared, and the
     * "all" and per-nickname counters are bumped only while their cap is active; caps are matched
     * by ad unit but stored by nickname.
     */
    private fun updateFrequencyCaps(request: RequestInfo) {
        val networks = this.dynamicParameters.networks
        val capAll = networks.firstOrNull(RemoteFrequencyCap::capAllAdUnits)
        val capNetwork = networks.firstOrNull { it.adUnit == request.adUnit }

        if (capAll == null) { adPreferences.clearFrequencyCap("interstitial", "all") }
        if (capNetwork == null) { adPreferences.clearFrequencyCap("interstitial", request.networkNickname) }

        if (capAll != null && capAll.isActive) {
            val nicknameCounter = resolveCap(adPreferences.getFrequencyCounter("interstitial", "all"), capAll)
            if (nicknameCounter == null) {
                adPreferences.clearFrequencyCap("interstitial", "all")
            } else {
                adPreferences.saveFrequencyCounter("interstitial", "all", nicknameCounter)
            }
        }

        if (capNetwork != null && capNetwork.isActive) {
            val nicknameCounter = resolveCap(adPreferences.getFrequencyCounter("interstitial", request.networkNickname), capNetwork)
            if (nicknameCounter == null) {
                adPreferences.clearFrequencyCap("interstitial", request.networkNickname)
            } else {
                adPreferences.saveFrequencyCounter("interstitial", request.networkNickname, nicknameCounter)
            }
        }
    }

    private val isAnyLoading: Boolean get() = requests.any { it.isLoading }

    /**
     * Returns quietly when detached, capped, or when the nickname is not in networksOrder, leaving
     * the request as the caller left it.
     */
    private fun loadInterstitial(activity: Activity, request: RequestInfo, listener: InterstitialCallback) {
        if (!attached) return

        if (isCapped(request)) {
            Timber.d("Ignoring interstitial request for nickname=${request.networkNickname} (reached frequency cap)")
            return
        }

        val nickname = request.networkNickname
        val priority = this.getPriority(nickname) ?: return
        Timber.d("Loading interstitial for \"$nickname\" (priority=$priority)")
        try {
            val interstitial = factory.createInterstitial(nickname)
            interstitial.load(activity, adsConsent.legacyPersonalizedAdsDisabled(), listener, this.paidEventListener, "parallel")
            // Marks LOADING and counts the attempt that scheduleRetry later uses to pick its
            // delay.
            request.startLoading(interstitial, priority)
        } catch (e: Exception) {
            Timber.e(e, "Error when loading interstitial for \"$nickname\"")
            listener.onLoadError()
        }
    }

    /**
     * Example: frequencyCap 5 and 3 clicks gives 2 clicks left; lastShownTime 60000 with 20000 ms
     * since the last dismissal gives 40 seconds left.
     */
    private fun logNextInterstitial(now: Long) {
        val maxClicks = dynamicParameters.frequencyCap
        val maxTime = dynamicParameters.lastShownTime
        val clicks = adPreferences.getCapImpressionCount()
        val lastTime = adPreferences.getCapLastTime()
        val safeClicks = max(0, maxClicks - clicks)
        val safeTime = if (lastTime == -1L) {
            // Ignore time
            Long.MAX_VALUE
        } else {
            max(0L, maxTime - (now - lastTime)) / 1000
        }
        if (firstSession) {
            Timber.d("Next interstitial at: now (session just started)")
        } else {
            Timber.d("Next interstitial at: " + safeClicks + " clicks left " + modeName + " " + safeTime + " seconds left")
        }
    }

    /**
     * Only a stored window start that is in the past and younger than loadTimeout blocks a show,
     * e.g. a start at 1000 with a timeout of 60000 still blocks at now 30000.
     */
    private fun isFirstTimeConditionMet(now: Long): Boolean {
        val firstTime = adPreferences.getCapWindowStart()
        return when {
            firstTime == -1L -> true
            firstTime > now -> true
            else -> now - firstTime >= dynamicParameters.loadTimeout
        }
    }

    private fun resetClickCount() = adPreferences.setCapImpressionCount(0)

    /**
     * Runs after markLoadError, so loadAttempts already counts the failed attempt: 1 waits 3 s, 2
     * waits 10 s, and 3 or more stops retrying.
     */
    private fun scheduleRetry(request: RequestInfo) {
        val activity = this.activity ?: return
        val listener = createListener(request)

        val numAttempts = request.loadAttempts
        val delay: Long = if (numAttempts <= 1) {
            3000
        } else if (numAttempts < 3) {
            10000
        } else {
            Timber.d("Stopped retrying interstitial \"${request.networkNickname}\" at loadAttempts=$numAttempts.")
            return
        }

        val millis = SystemClock.uptimeMillis() + delay
        // Posting with the request's key as token lets preloadRequest cancel only this request's
        // retry, and lets onStop and onDestroy cancel all of them.
        handler.postAtTime({ loadInterstitial(activity, request, listener) }, request.key, millis)
    }

    /**
     * A stored counter blocks loading only while the remote config still has the matching cap, the
     * counter has not expired and it is exhausted.
     */
    private fun isCapped(request: RequestInfo): Boolean {
        val networks = this.dynamicParameters.networks
        val capAll = networks.firstOrNull(RemoteFrequencyCap::capAllAdUnits)
        val capNetwork = networks.firstOrNull { it.adUnit == request.adUnit }
        val now = System.currentTimeMillis()

        if (capAll != null) {
            val nicknameCounter = adPreferences.getFrequencyCounter("interstitial", "all")
            if (nicknameCounter != null
                && !nicknameCounter.isExpired(now)
                && nicknameCounter.isExhausted()
            ) return true
        }

        if (capNetwork != null) {
            val nicknameCounter = adPreferences.getFrequencyCounter("interstitial", request.networkNickname)
            if (nicknameCounter != null
                && !nicknameCounter.isExpired(now)
                && nicknameCounter.isExhausted()
            ) return true
        }
        return false
    }

    /**
     * Callers pass only loaded requests, so interstitial is set; if the provider cannot show, the
     * request is force-reloaded instead.
     */
    private fun showRequest(request: RequestInfo, origin: ShowOrigin) {
        if (!attached) return
        val activity = this.activity ?: return
        val interstitial = request.interstitial!!
        if (interstitial.canShow(activity)) {
            firstSession = false
            // Each show restarts the click count toward frequencyCap.
            resetClickCount()
            Timber.d("Showing interstitial! (name=${request.networkNickname}, origin=$origin, priority=${request.priority})")
            // onDisplayed is always delivered on the main thread, whatever thread the handler
            // looper belongs to.
            Handler(Looper.getMainLooper()).post { interstitialEvents.onDisplayed() }
        } else {
            preloadRequest(true, request)
        }
    }

    private fun showWhenReady(request: RequestInfo, origin: ShowOrigin) {
        if (!attached) {
            interstitialEvents.onShowFailed()
            return
        }
        showRequest(request, origin)
        // Clearing the trigger stops later loads from showing a second ad for the same request.
        currentTrigger = ShowOrigin.None
    }

    /**
     * A new listener is built for each load attempt and is bound to that one request.
     */
    private fun createListener(request: RequestInfo): InterstitialCallback {
        return object : InterstitialCallback {
            override fun onAdShown() {
                updateFrequencyCaps(request)
            }

            override fun onAdLoaded() {
                synchronized(this@InterstitialManager) {
                    // activity is only null before the first onStart.
                    if (activity == null) {
                        return
                    }
                    request.markLoaded(System.currentTimeMillis())
                    Timber.d("Interstitial for \"${request.networkNickname}\" loaded (priority=${request.priority})")
                    // In sequential mode only the first request can fulfil a pending trigger;
                    // other loads wait until the first loads or fails.
                    if (currentTrigger != ShowOrigin.None) {
                        if (sequential) {
                            // Show it only if it's the first one in the list
                            if (request == firstRequest) showWhenReady(request, currentTrigger)
                            // Else wait to check the trigger in the first one.
                        } else {
                            showWhenReady(request, currentTrigger)
                        }
                    }
                }
            }

            override fun onDismiss() {
                synchronized(this@InterstitialManager) {
                    val now = System.currentTimeMillis()
                    // This timestamp drives the time condition in showInterstitial and
                    // logNextInterstitial.
                    adPreferences.setCapLastTime(now)
                    dismissed = true
                    // Forced, so the shown ad is discarded and a fresh one starts loading.
                    preloadRequest(true, request)
                }
            }

            override fun onLoadError() {
                synchronized(this@InterstitialManager) {
                    val activity = activity

                    if (activity == null) return

                    // Ignores errors for a request that has been reset or has already left
                    // LOADING.
                    if (request.state != LoadState.LOADING) return

                    Timber.d("Interstitial for \"${request.networkNickname}\" failed (attempts=${request.loadAttempts})")

                    request.markLoadError()
                    scheduleRetry(request)

                    if (currentTrigger != ShowOrigin.None) {
                        // When the preferred first request fails, fall back to any loaded one;
                        // every other failure with a pending trigger reports a failed show.
                        if (sequential && request == firstRequest) {
                            val newRequest = bestLoadedRequest
                            if (newRequest != null) {
                                showWhenReady(newRequest, currentTrigger)
                            } else {
                                interstitialEvents.onShowFailed()
                            }
                        } else {
                            interstitialEvents.onShowFailed()
                        }
                    }
                }
            }
        }
    }

    @Synchronized
    override fun showInterstitial() {
        if (activity == null) {
            // If we are not in an activity, we can't show an interstitial
            return
        }

        if (!attached) {
            return
        }

        val now = System.currentTimeMillis()
        // The window-start check runs before any click is counted.
        if (!isFirstTimeConditionMet(now)) {
            Timber.d("Can't show interstitial (first minutes condition)")
            return
        }

        // If there is any interstitial not loaded yet
        if (requests.any { it.isNotLoaded }) {
            preloadAll(true)
            return
        }

        val clicksToday = incrementClicks()
        val lastCapTime = adPreferences.getCapLastTime()
        dismissed = false

        val clickConditionMet = clicksToday >= dynamicParameters.frequencyCap
        // Never dismissed (-1) means the time condition is not met.
        val timeConditionMet = lastCapTime != -1L && now - lastCapTime >= dynamicParameters.lastShownTime
        logNextInterstitial(now)

        // Example: with frequencyCap 3, 3 clicks and 10 s since dismissal against lastShownTime
        // 60000, OR shows and AND does not.
        val interstitialLoaded = when (dynamicParameters.adConfig) {
            FrequencyMode.OR -> clickConditionMet || timeConditionMet
            FrequencyMode.AND -> clickConditionMet && timeConditionMet
        }

        /*
		If this ad was shown in this session, we wait until the frequency cap is met
		If not, this is the first one in the session so we just show it
	    */
        if (!interstitialLoaded && !firstSession) {
            return
        }

        // The bypass path for the first session with neither condition met is tagged Timer.
        val trigger = if (clickConditionMet) { ShowOrigin.Zapping } else { ShowOrigin.Timer }
        val first = firstRequest
        val best = bestLoadedRequest

        if (sequential) {
            // A loading first request keeps priority: the show waits for its callback rather than
            // using another loaded ad.
            if (first.isLoaded) {
                currentTrigger = ShowOrigin.None
                showRequest(first, trigger)
            } else if (first.isLoading) {
                // Maybe this request will be ignored if it fails to load
                // But in that case, we have to try to show one better than this next time
                currentTrigger = trigger
            } else { // first is loadError
                if (best != null) {
                    currentTrigger = ShowOrigin.None
                    showRequest(best, trigger)
                } else {
                    currentTrigger = ShowOrigin.None
                    interstitialEvents.onShowFailed()
                }
            }
        } else {
            // Parallel
            if (best != null) {
                // We don't need to set the trigger as we have something to show now
                currentTrigger = ShowOrigin.None
                showRequest(best, trigger)
            } else {
                if (isAnyLoading) {
                    // Maybe this request will be ignored if fails an element in the list
                    // But in that case, we have to try to show one now
                    // We set that as the trigger. So when the first request is loaded
                    // we can check if this value still exists and show it now
                    currentTrigger = trigger
                } else {
                    // All of them failed to load (nothing is loading), so we have to update the UI
                    currentTrigger = ShowOrigin.None
                    interstitialEvents.onShowFailed()
                }
            }
        }
    }

    private fun createRequests(factory: BaseInterstitialFactory) =
        factory.configurations.map { RequestInfo(it.adUnitId, it.nickname) }.toMutableList()

    /**
     * Example: with networksOrder [a, b, c], a gets 100 and c gets 98.
     */
    private fun getPriority(nickname: String): Int? {
        val networkNames = factory.networksOrder
        val index = networkNames.indexOf(nickname)
        if (index == -1) return null
        // Networks earlier in the order get a higher priority
        return 100 - index
    }

    /**
     * Drops the "all" counter when no cap-all config exists or it has expired; drops a
     * per-nickname counter when it has expired or no remote cap matches that request's ad unit.
     */
    private fun clearStaleCaps() {
        val networkCapConfig = this.dynamicParameters.networks
        val isCapAll = networkCapConfig.any(RemoteFrequencyCap::capAllAdUnits)

        val now = System.currentTimeMillis()
        val nicknameCounter = adPreferences.getFrequencyCounter("interstitial", "all")

        if (!isCapAll || (nicknameCounter != null && nicknameCounter.isExpired(now)))
            adPreferences.clearFrequencyCap("interstitial", "all")

        requests.forEach {
            val counter = adPreferences.getFrequencyCounter("interstitial", it.networkNickname)
                ?: return@forEach

            if (counter.isExpired(now)) {
                adPreferences.clearFrequencyCap("interstitial", it.networkNickname)
                return@forEach
            }

            if (networkCapConfig.any { network -> network.adUnit == it.adUnit }) return@forEach

            adPreferences.clearFrequencyCap("interstitial", it.networkNickname)
        }
    }

    /**
     * 3600000 ms is one hour.
     */
    private fun isOlderThanHour(now: Long, since: Long) = now - since >= 3600000

    private fun destroyRequests() = requests.forEach(RequestInfo::reset)

    /**
     * A forced preload drops every pending retry first so none fires after the fresh load starts.
     */
    private fun preloadAll(force: Boolean) {
        if (force) {
            // When we force the preload, we can't have then in the pending queue
            handler.removeCallbacksAndMessages(null)
        }
        clearStaleCaps()
        for (request in requests) preloadRequest(force, request)
    }

    /**
     * Without force, a load under an hour old and an in-flight load are kept. After 3 failures the
     * request waits 5 minutes from the start of its last attempt, e.g. 2 minutes in is skipped and
     * 6 minutes in resets. With fewer failures the request reloads without reset, so attempts keep
     * counting.
     */
    private fun preloadRequest(force: Boolean, request: RequestInfo) {
        val activity = this.activity ?: return
        val now = System.currentTimeMillis()

        if (!force) {
            when (request.state) {
                LoadState.LOADED -> {
                    if (!isOlderThanHour(now, request.loadedAtMillis!!)) return
                }
                LoadState.LOADING -> return
                LoadState.LOAD_ERROR -> {
                    if (request.loadAttempts >= 3) {
                        val elapsedTime = now - request.loadingStartedAt
                        if (TimeUnit.MILLISECONDS.toMinutes(elapsedTime) < 5) {
                            Timber.d("Throttled interstitial request (" + request.networkNickname + ") from LOAD_ERROR")
                            return
                        } else {
                            request.reset()
                        }
                    }
                }
                LoadState.NOT_LOADED -> request.reset()
            }
        } else {
            request.reset()
        }

        // Just in case there is any pending request related to this, we remove it
        handler.removeCallbacksAndMessages(request.key)
        loadInterstitial(activity, request, createListener(request))
    }

    @Synchronized
    override fun canLoadInterstitials(): Boolean = isFirstTimeConditionMet(System.currentTimeMillis())

    /**
     * After an app-open ad, the next interstitial must meet the normal conditions instead of using
     * the first-session bypass.
     */
    @Synchronized
    override fun onAppOpenDisplayed() {
        if (cancelFirstOnSession) {
            // For the first interstitial of the session
            Timber.d("Cancelling session first interstitial")
            firstSession = false
            adPreferences.resetCap(1)
        }
    }

    /**
     * The trigger is cleared on every start, and preloading is not forced, so ads that are still
     * fresh are kept.
     */
    @Synchronized
    override fun onStart(activity: Activity) {
        this.activity = activity
        this.attached = true
        dismissed = false
        currentTrigger = ShowOrigin.None

        if (!canLoadInterstitials()) {
            Timber.d("Ignoring preload request. User hasn't reached condition \"time to first interstitial\"")
            return
        }

        interstitialEvents.onLoadStart()

        preloadAll(false)
    }

    @Synchronized
    override fun onCreate() {
        // Loads and shows are ignored until onStart attaches again.
        attached = false
    }

    /**
     * Destroys every provider and cancels retries; the activity reference is kept.
     */
    @Synchronized
    override fun onDestroy() {
        destroyRequests()
        handler.removeCallbacksAndMessages(null)
        currentTrigger = ShowOrigin.None
        attached = false
        firstSession = true // The next session will be a fresh new one
    }

    /**
     * Unlike onDestroy, loaded providers survive, so they can still be shown after the next
     * onStart.
     */
    @Synchronized
    override fun onStop() {
        handler.removeCallbacksAndMessages(null)
        currentTrigger = ShowOrigin.None
        attached = false
        dismissed = false
    }

}
