package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Manages the extraction of WebView objects.
 * This class uses reflection to get the WebView, performs the extraction in a coroutine,
 * contains a timeout if reflection gets stuck on some processes, and delivers the result
 * through the callbacks of [ScriptCallRequest].
 */
internal class WebViewExtractor {

    @Volatile
    var extractionJob: Job? = null

    @Volatile
    var pendingParams: ScriptCallRequest? = null

    /**
     * Starts the process of extracting the WebView from the provided reflection parameters.
     * If an extraction is already running, the parameters are kept and processed after it.
     *
     * The result will be delivered to the `resultCallback` method specified in [ScriptCallRequest].
     *
     * @param params The parameters necessary for reflection and retrying the process.
     */
    fun extract(params: ScriptCallRequest) {
        // While a job is set, only the latest request is kept, and any earlier queued one is
        // replaced.
        extractionJob?.let {
            synchronized(it) { this.pendingParams = params }
            return
        }

        // When called from handleExtractionFailure with the queued request, this clears it so that
        // it does not run twice.
        pendingParams = null

        extractionJob = params.coroutineScope.launch(params.extractorDispatcher) {
            val startTime = System.currentTimeMillis()

            // An Activity is searched through its view tree first. Reflection is the fallback for
            // it and the only path for other targets.
            val webView = if (params.targetRef.get() is Activity) {
                val activityWebView =
                    (params.targetRef.get() as Activity).window.decorView.rootView.getWebView()
                activityWebView ?: getWebViewWithReflectionAndTimeout(params)
            } else {
                getWebViewWithReflectionAndTimeout(params)
            }

            // resultCallback sees every outcome, null included, before jsWrapperFlow is notified.
            params.resultCallback?.invoke(webView)

            // Both the failure and the success path clear extractionJob and start a queued
            // request.
            if (webView == null) {
                handleExtractionFailure(params, startTime)
            } else {
                handleExtractionSuccess(params, webView)
            }
        }
    }

    /**
     * Uses reflection with a timeout control to obtain the WebView.
     */
    private suspend fun getWebViewWithReflectionAndTimeout(params: ScriptCallRequest): WebView? {
        // Gives up after 2000 ms with null, which counts as a failed extraction. Cancellation is
        // cooperative, so it takes effect only at a suspension point.
        return withTimeoutOrNull(2000L) {
            AdObjectFactory.findObject(
                params.reflectionId,
                WebView::class.java,
                params.targetRef.get(),
                params.methodId
            )
        }
    }

    /**
     * Exception behavior: logs the error and propagates null to the [ScriptCallRequest.jsWrapperFlow].
     */
    private suspend fun handleExtractionFailure(
        params: ScriptCallRequest,
        startTime: Long
    ) {
        // Cleared first so that extract launches the queued request instead of queuing it again.
        extractionJob = null

        // Nothing is logged once the target has been collected.
        params.targetRef.get()?.let { target ->
            logExtractionFailure(
                target,
                params.methodId,
                params.adNetworkClass,
                params.functionName,
                System.currentTimeMillis() - startTime
            )
        }

        pendingParams?.let { extract(it) }

        // The null result reaches the flow on callbackDispatcher, after any queued extraction has
        // been launched.
        withContext(params.callbackDispatcher) {
            params.jsWrapperFlow.onResult(null)
        }
    }

    private suspend fun handleExtractionSuccess(params: ScriptCallRequest, webView: WebView) {
        extractionJob = null

        pendingParams?.let { extract(it) }

        withContext(params.callbackDispatcher) {
            params.jsWrapperFlow.onResult(webView)
        }
    }

    /**
     * Exception behavior: logs the error
     */
    fun logExtractionFailure(
        from: Any,
        md: Int,
        adNetworkClass: Class<*>,
        functionName: String,
        duration: Long
    ) {
        val sourceName = if (from is Activity) "Activity" else "Ad object"
        Logger2.report(
            ErrorType.WEBVIEW_MISSING,
            "WV",
            "Can not extract WebView with MD[$md] from $sourceName for ${adNetworkClass.simpleName} in $functionName and it took ${duration}ms"
        )
    }

    /**
     * Cancels the current WebView extraction process if one is running.
     */
    fun cancelExtraction() {
        // A queued request is dropped as well, so nothing starts after cancellation.
        extractionJob?.cancel()
        extractionJob = null
        pendingParams = null
    }
}
