/*
 * Builds the ad-quality features that fit the presentation format, wires up their event
 * subscriptions, and reports when all of them have finished. Each feature gets a callback that
 * appends a class name to featureListFlow. A coroutine collects that flow with
 * FeatureListCollector, which compares the list length with the size of features. release must
 * come last: it stops the collector, unsubscribes and frees every feature, and disposes the
 * params, after which the lookups return null.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAdFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class FeatureManager(private var featuresParams: FeaturesParams?) {

    //region Fields
    internal var features: MutableList<FeatureAd>? = mutableListOf()
    /**
     * Starts empty, and each += swaps in a longer list, so the state flow emits every time a
     * feature finishes.
     */
    private val featureListFlow = MutableStateFlow<List<String?>>(mutableListOf())
    private var collectJob: Job? = null
    //endregion

    //region Initialization
    init {
        featuresParams?.apply {
            val abNormalAdFlow = AbNormalAdFlow(presentationAdFormat).create { featureListFlow.value += AbNormalAdFlow::class.simpleName }
            abNormalAdFlow?.let { features?.add(it) }

            val playerEventsWrapper = PlayerMuterEventsWrapper(coroutineScope, eventBus, playerMuter).create {
                featureListFlow.value += PlayerMuterEventsWrapper::class.simpleName
            }
            playerEventsWrapper?.let { features?.add(it) }

            // Only the interstitial and rewarded formats get a time-limit feature, and both report
            // under FullscreenAdTimeLimit's name.
            val fullscreenAdFlow = when (presentationAdFormat) {
                AdFormat.INTERSTITIAL -> InterstitialFeature(eventBus, coroutineScope, mediationSdk, adSdk, displayActivityClassNameList)
                AdFormat.REWARDED -> RewardedTimeLimit(eventBus, coroutineScope, mediationSdk, adSdk, displayActivityClassNameList, adUnitId)
                else -> null
            }?.create { featureListFlow.value += FullscreenAdTimeLimit::class.simpleName }
            fullscreenAdFlow?.let { features?.add(it) }


            publishEventsData()
        }
        // Collection starts only after the list is filled, so its size is final. With no features,
        // or with null params, the initial empty list already meets 0 >= 0 and completes at once.
        collectFeatureListFinishInfo()
    }
    //endregion

    //region Flow
    fun collectFeatureListFinishInfo() {
        collectJob = ScopeProvider.lazyScope.launch {
            // The collector receives this coroutine's own scope, so cancelling that scope ends
            // this collection.
            featureListFlow.collect(FeatureListCollector(this@FeatureManager, this))
        }
    }

    internal fun cancelJob() {
        collectJob?.cancel()
        collectJob = null
    }
    //endregion

    //region Events
    fun publishEventsData() {
        features?.forEach {
            if (it is EventsFeature) {
                it.fillEventsData()
                featuresParams?.eventBus?.subscribeList(it.eventsData)
            }
        }
    }
    //endregion

    //region Player muter
    fun findPlayerMuter(): PlayerMuterEventsWrapper? {
        return features?.filterIsInstance<PlayerMuterEventsWrapper>()?.firstOrNull()
    }

    fun finishPlayerMuter(): Unit? {
        return findPlayerMuter()?.finishPlayback()
    }
    //endregion

    //region fullscreen timeout
    fun findFormatAd(): FullscreenAdTimeLimit? {
        return features?.filterIsInstance<FullscreenAdTimeLimit>()?.firstOrNull()
    }

    fun hasFormatAd(): Boolean {
        return findFormatAd() != null
    }

    fun closeFormatAd(): Unit? {
        return findFormatAd()?.forceCloseAd()
    }
    //endregion

    fun getFeaturesParams(): FeaturesParams? {
        return featuresParams
    }

    fun release() {
        // Stopping the collector first keeps a completion event from firing during teardown, and
        // nulling features also makes FeatureListCollector return early.
        cancelJob()
        features?.forEach {
            (it as? EventsFeature)?.let { eventsFeature ->
                featuresParams?.eventBus?.unsubscribeList(eventsFeature.eventsData)
                eventsFeature.eventsData.clear()
            }
            it.releaseResources()
        }
        features?.clear()
        features = null
        featuresParams?.dispose()
        featuresParams = null
    }
}
