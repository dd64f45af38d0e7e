/*
 * Tracks the load state of one ad unit and network pair, together with its provider, attempt
 * count, priority and timestamps. The manager moves it from NOT_LOADED to LOADING with
 * startLoading. It then moves to LOADED with markLoaded or to LOAD_ERROR with markLoadError, and
 * reset brings it back to NOT_LOADED.
 */
package com.garlano.coreprovider.ads.interstitials

internal class RequestInfo(
    val adUnit: String,
    val networkNickname: String
) {
    var interstitial: InterstitialAdProvider? = null
        private set
    var loadingStartedAt: Long = 0
        private set
    var loadedAtMillis: Long? = null
        private set
    var loadAttempts: Int = 0
        private set
    var priority: Int = 0
        private set
    var state: LoadState = LoadState.NOT_LOADED
        private set

    /**
     * Destroys the provider before dropping it; loadingStartedAt is left as it was.
     */
    fun reset() {
        if (interstitial != null) {
            interstitial?.destroy()
            interstitial = null
        }
        loadAttempts = 0
        state = LoadState.NOT_LOADED
        priority = 0
        loadedAtMillis = null
    }

    /**
     * The object itself serves as the Handler token for this request's retries.
     */
    val key: Any get() = this

    val isLoading get() = interstitial != null && state == LoadState.LOADING

    val isNotLoaded get() = state == LoadState.NOT_LOADED

    val isLoaded get() = interstitial != null && state == LoadState.LOADED

    /**
     * Keeps the provider and loadAttempts so retry delays and the throttle can use the count.
     */
    fun markLoadError() {
        state = LoadState.LOAD_ERROR
        loadedAtMillis = null
    }

    /**
     * loadAttempts keeps growing across retries until markLoaded or reset sets it to zero.
     */
    fun startLoading(interstitial: InterstitialAdProvider, priority: Int) {
        state = LoadState.LOADING
        loadAttempts++
        this.priority = priority
        this.interstitial = interstitial
        loadingStartedAt = System.currentTimeMillis()
        loadedAtMillis = null
    }

    fun markLoaded(timeMillis: Long) {
        state = LoadState.LOADED
        loadedAtMillis = timeMillis
        loadAttempts = 0
    }

    override fun toString(): String {
        return "RequestInfo(" +
                "interstitial=$interstitial, " +
                "priority=$priority, " +
                "state=$state, " +
                "loadAttempts=$loadAttempts, " +
                "loading=$loadingStartedAt, " +
                "success=$loadedAtMillis" +
                ")"
    }
}
