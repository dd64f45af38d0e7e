/*
 * Works out which network actually won a LevelPlay interstitial auction by polling the status of
 * every network listener it can find, then reports the result through the callback.
 * startAdStatusChecker resets state and launches a job on the given scope. The job checks statuses
 * every pollingMS until one of three things happens: a SHOWING or SHOW listener's impression
 * matches the starting ad's auction id, no listener is still loading, or timeoutForDetectorMS
 * passes. The last two fall through to detectWinner, which ranks loaded impressions by precision
 * and revenue. notifyResult records the winning network; isWinner compares against it later, and
 * cancel stops the job and clears the shared state.
 */
package p.haeg.mediation

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The callback receives the chosen AdInfo and a flag that is false only when a winner impression
 * was identified; every fallback passes the starting ad info with true.
 */
class LevelPlayInterstitialWinnerDetector(
    private val coroutineScope: CoroutineScope?,
    private val callback: ((AdInfo?, Boolean) -> Unit)?,
    private val timeoutForDetectorMS: Long
) {

    /**
     * Handle to the polling job, kept so cancel can stop it.
     */
    private var winnerCheckJob: Job? = null
    /**
     * Ad info from the latest startAdStatusChecker call; its auction id filters candidate
     * impressions, and it is the fallback result when no winner is found.
     */
    private var currentAdInfo: AdInfo? = null

    /**
     * Network name of the last reported winner; null or blank makes isWinner return false, and
     * volatile makes the write from the polling coroutine visible to isWinner callers on other
     * threads.
     */
    @Volatile
    private var currentAdNetwork: String? = null

    /**
     * Cache filled by getNetworkListeners; clearState resets it so each run searches again.
     */
    private var networkListeners: Set<NetworkInitializationListener>? = null

    /**
     * Checked at start so polling never runs when the LevelPlay listener type is not on the
     * classpath.
     */
    private val listenerClassName =
        "com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener"

    /**
     * A job cancelled here ends with CancellationException, which the exception handler ignores,
     * so no callback fires for it.
     */
    fun cancel() {
        winnerCheckJob?.cancel()
        clearState()
    }

    /**
     * A listener in SHOW or SHOWING whose impression matches the current auction wins at once;
     * otherwise matching LOADED impressions plus the current ad's own impression are ranked.
     */
    private fun detectWinner() {
        with(getNetworkListeners()?.takeIf { it.isNotEmpty() }) {
            this?.run {
                val impressionDataList = mutableListOf<ImpressionData>()

                // step 1: try find ads which completed full cycle - SHOW (LP finished all events)
                forEach {
                    // Only impressions whose auction id equals the current ad's count, and the
                    // first SHOW or SHOWING match ends the whole method.
                    when (LevelPlayStatusReader.getInstance().getAdStatus(it)?.name) {
                        "SHOW", "SHOWING" -> findMatchingImpression(it)?.let { imp ->
                            notifyResult(AdInfo(imp))
                            return
                        }
                        "LOADED" -> findMatchingImpression(it)?.let { imp ->
                            impressionDataList.add(imp)
                        }
                        else -> {
                            // nothing
                        }
                    }
                }

                // step 2: if no full cycle ads - try to find highest priority by revenue BID or RATE of
                // the ones only which were just LOADED
                addCurrentAdInfoData(impressionDataList)
                // RATE impressions are used only when there are no BID ones; the ascending revenue
                // sort makes lastOrNull the highest, e.g. BID revenues 0.2 and 0.7 pick 0.7, and
                // an empty list gives null, which notifyResult turns into the fallback.
                val ad: AdInfo? = impressionDataList
                    .filter { impressionData -> impressionData.precision == "BID" }
                    .ifEmpty {
                        impressionDataList.filter { impressionData -> impressionData.precision == "RATE" }
                    }
                    .sortedBy { impressionData -> impressionData.revenue }
                    .lastOrNull()
                    .let { wService -> pickHigherRevenueWinner(impressionDataList, wService) }
                    ?.let { wService -> AdInfo(wService) }

                notifyResult(ad)
                return
            }
            // if got no ones at all to check
            coroutineScope?.ensureActive() ?: return
            callback?.invoke(currentAdInfo, true)
        }
    }

    fun startAdStatusChecker(adInfo: AdInfo, pollingMS: Long) {
        // Clearing first keeps cached listeners and the previous winner from carrying over into
        // this run.
        clearState()
        currentAdInfo = adInfo

        // Without the listener class no status can be read, so the given ad is reported straight
        // away as the fallback.
        if (ClassUtils.isClassAvailable(listenerClassName)) {
            val coroutineExceptionHandler = createExceptionHandler()
            winnerCheckJob = coroutineScope?.launch(coroutineExceptionHandler) {
                val winnerFound = checkWithTimeoutIfWinnerWasFound(pollingMS)
                // Both a timeout and running out of loading candidates give false and lead to
                // detectWinner.
                if (!winnerFound) {
                    ensureActive()
                    detectWinner()
                }
            }
        } else {
            callback?.invoke(adInfo, true)
        }
    }

    /**
     * Any non-cancellation failure in the job reports the current ad as the fallback; nothing is
     * reported once the state has been cleared.
     */
    private fun createExceptionHandler() = object :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            currentAdInfo?.let {
                if (exception !is CancellationException) {
                    callback?.invoke(it, true)
                }
            }
        }
    }

    /**
     * withTimeoutOrNull returns null when timeoutForDetectorMS elapses, which is mapped to false.
     */
    private suspend fun checkWithTimeoutIfWinnerWasFound(pollingMS: Long): Boolean =
        withTimeoutOrNull(timeoutForDetectorMS) {
            checkUntilWinner(pollingMS)
        } ?: false

    // we don't need to implement exception handling here as internal callback and
    // timeout does all the handling
    private suspend fun checkUntilWinner(pollingMS: Long): Boolean {
        // Each round waits pollingMS first, so the first status read happens only after one delay.
        while (currentCoroutineContext().isActive) {
            coroutineScope?.ensureActive()
            delay(pollingMS)

            // create list of each network and its LevelPlayAdDetails which means status + listener
            val adNetworkList = mutableListOf<LevelPlayAdDetails>()
            getNetworkListeners()?.onEach {
                LevelPlayStatusReader.getInstance().getAdStatus(it)?.run {
                    adNetworkList.add(
                        LevelPlayAdDetails(
                            adStatus = name,
                            adNetworkListener = it
                        )
                    )
                }
            }

            // try to find either ad with SHOWING status or SHOW, or null if none
            val wMapResult = adNetworkList
                .firstOrNull { it.adStatus == "SHOWING" }?.adNetworkListener
                ?: adNetworkList
                    .firstOrNull { it.adStatus == "SHOW" }?.adNetworkListener

            // log if there are multiple SHOWING or SHOW which is very unusual
            reportShowingAndShowAdNetworks(adNetworkList)

            // if found - updateCurrentAdNetwork and callback and return
            wMapResult?.let {
                // A SHOWING listener is preferred over SHOW, and it is accepted only if its
                // impression carries the current auction id; otherwise polling goes on.
                toImpressionData(it)?.let { impressionData ->
                    if (impressionData.auctionId == currentAdInfo?.auctionId) {
                        notifyResult(AdInfo(impressionData))
                        return true
                    }
                }
            }

            // if not found and none of the states high enough continue loop
            val loadingMap = adNetworkList
                .filter {
                    // Listeners still LOADING or INIT_IN_PROGRESS can yet reach SHOW, e.g.
                    // statuses LOADED, LOADING keep the loop going while LOADED, LOADED end it.
                    it.adStatus == "LOADING" || it.adStatus == "INIT_IN_PROGRESS"
                }

            if (loadingMap.isEmpty()) {
                // if there are no more loading candidates, it means winner wasn't found.
                // get to detectWinner to try to find winner by priority and quit loop here
                return false
            }

            // check again after delay
            if (!currentCoroutineContext().isActive) {
                return false
            }
        }
        return false
    }

    /**
     * Searches the holder from the status reader for listener instances; a null holder leaves the
     * cache null, so the search is retried on the next call.
     */
    private fun getNetworkListeners(): Set<NetworkInitializationListener>? {
        if (networkListeners == null) {
            networkListeners = LevelPlayStatusReader.getInstance().getNetworkListenersHolder()?.let {
                AdObjectFactory.findAll(
                    NetworkInitializationListener::class.java,
                    it,
                    6
                )
            }
        }
        return networkListeners
    }

    /**
     * Logs only when more than one listener shares a status, e.g. two SHOWING entries log once,
     * while one SHOWING and one SHOW log nothing.
     */
    private fun reportShowingAndShowAdNetworks(adNetworkList: MutableList<LevelPlayAdDetails>) {
        adNetworkList.filter { it.adStatus == "SHOWING" }.takeIf { it.size > 1 }
            ?.let { logUnusualStatus("SHOWING", it) }

        adNetworkList.filter { it.adStatus == "SHOW" }.takeIf { it.size > 1 }
            ?.let { logUnusualStatus("SHOW", it) }
    }

    /**
     * Adds the impression taken from the starting ad info itself, so it also competes in the
     * revenue ranking.
     */
    private fun addCurrentAdInfoData(impressionDataList: MutableList<ImpressionData>) {
        currentAdInfo?.let {
            toImpressionData(it)?.let { imp ->
                impressionDataList.add(imp)
            }
        }
    }


    private fun toImpressionData(adNetworkData: Any): ImpressionData? {
        return AdObjectFactory.find(
            ImpressionData::class.java,
            adNetworkData,
            1
        )
    }

    /**
     * Returns null when no impression can be extracted or its auction id differs from the current
     * ad's.
     */
    private fun findMatchingImpression(adNetworkData: NetworkInitializationListener): ImpressionData? {
        toImpressionData(adNetworkData)?.run {
            return this.takeIf { it.auctionId == currentAdInfo?.auctionId }
        }
        return null
    }

    @Synchronized
    fun isWinner(adInfo: AdInfo?): Boolean {
        if (currentAdNetwork.isNullOrBlank()) return false

        return run {
            adInfo?.run {
                val validity = this.adNetwork == currentAdNetwork
                collectData(validity, this)
                return validity
            }
            false
        }
    }

    private fun collectData(validity: Boolean, adInfo: AdInfo) {
        // Reporting runs in a separate scope on the reporter's dispatcher, so isWinner does not
        // wait for it.
        ScopeProvider.lazyScope.launch(WinnerValidationReporter.getDispatcher()) {
            if (validity) {
                WinnerValidationReporter.reportValid()
            } else {
                WinnerValidationReporter.reportInvalid(adInfo)
            }
        }
    }

    private fun clearState() {
        currentAdNetwork = null
        networkListeners = null
        currentAdInfo = null
    }

    /**
     * Ties go to unityads: if any impression in the full list is from unityads with revenue equal
     * to the chosen one's, it replaces it, e.g. another network's BID at 0.5 and unityads at 0.5
     * gives unityads.
     */
    private fun pickHigherRevenueWinner(
        impressionDataList: List<ImpressionData>,
        winnerService: ImpressionData?
    ): ImpressionData? {
        val unityListener = impressionDataList
            .firstOrNull { it.adNetwork == "unityads" }

        return unityListener
            ?.takeIf { it.revenue == winnerService?.revenue }
            ?: winnerService
    }


    private fun logUnusualStatus(
        status: String,
        adNetworkList: List<LevelPlayAdDetails>
    ) {
        val errorMessage =
            "We have unusual multiple enum status[$status] while detecting winner of LevelPlay mediation: $currentAdInfo"

        Logger2.logError(
            ErrorType.LEVELPLAY_MEDIATION_PROBLEM,
            errorMessage,
            adNetworkList
                .map {
                    // Each entry's impression, or null, becomes one line of the logged detail.
                    toImpressionData(it.adNetworkListener)
                }
                .joinToString("\n")
        )
    }

    /**
     * Records the winner's network for isWinner before calling back with false; a null ad gives
     * the fallback call, and nothing is reported when the scope is null.
     */
    private fun notifyResult(ad: AdInfo?) {
        coroutineScope?.ensureActive() ?: return
        ad?.run {
            currentAdNetwork = adNetwork
            callback?.invoke(this, false)
            return
        }
        callback?.invoke(currentAdInfo, true)
    }
}
