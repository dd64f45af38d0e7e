/*
 * Base for network requests that supplies default RequestParams and a no-op result callback when
 * none are given, and keeps its own callback field in step with the inherited requestCallback.
 * createListener turns a network success or failure into a RequestStatus delivered to
 * requestCallback. logConfigFailure records a failed config download along with the stored flag,
 * foreground and init state, and both config timestamps.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.storage.AHStorage

/**
 * Internal base for requests
 */
internal abstract class BaseAdRequest<T>(
    params: RequestParams? = null,
    clazz: Class<T>? = null,
    callback: RequestCallback<T>? = null
) : NetworkRequest<T>(params ?: RequestParams(false), clazz, callback) {

    companion object {
        /**
         * Used when no callback is passed, so the callback field starts non-null and results are
         * silently dropped.
         */
        fun emptyCallback(status: RequestStatus, rawResponse: String?, response: Any?) {}
    }

    private var callback: RequestCallback<T>? = requestCallback
        ?: RequestCallback<T> { status, rawResponse, response -> emptyCallback(status, rawResponse, response) }

    fun logConfigFailure(failureConfigName: String, configKeyExists: String, responseCode: Int, responseMessage: String?) {
        // Returns without logging once retryCount is above 1, so later retries of the same request
        // add no log entries.
        if (retryCount > 1) return
        val errorType = ErrorType.CONFIG_FAILED
        val alreadyHave = AHStorage.reuse().getBoolean(configKeyExists, false)
        val isForeground = ClassUtils.isAppInForeground(MibeFen.getContext(), GlobalParamsConfig.instance.packageName)
        val isInitDone = "${AdCore.isInitDone()}"
        Logger2.log(
            errorType,
            """
                $failureConfigName Failed, Already Have $failureConfigName? $alreadyHave
                Is Application Foreground? $isForeground
                Is Init Done? $isInitDone
                BL Timestamp: ${ConfigManager.getBlockListWrapper().getValue("bdTs")}
                SDK Timestamp: ${ConfigManager.getSdkWrapper().getValue("config_ts")}
                with Code: $responseCode,
                message: $responseMessage
                """,
            params
        )
    }

    fun getCallback(): RequestCallback<T>? { return callback }

    fun getRequestCallback(): RequestCallback<T>? { return requestCallback }

    /**
     * Writes both fields, so getCallback and getRequestCallback, which createListener reads,
     * return the same value afterwards.
     */
    fun setCallback(value: RequestCallback<T>?) {
        callback = value
        requestCallback = callback
    }

    fun createListener(): ResponseListener<T> {
        return object : ResponseListener<T> {
            override fun onSuccess(rawResponse: String, url: String, response: T) {
                getRequestCallback()?.onResult(RequestStatus.SUCCESS, rawResponse, response)
            }

            /**
             * Every failure maps to FAILURE_AND_STOP with no raw response or parsed object,
             * whatever the code or message.
             */
            override fun onFailure(url: String?, code: Int, message: String?) {
                getRequestCallback()?.onResult(RequestStatus.FAILURE_AND_STOP, null, null)
            }
        }
    }
}
