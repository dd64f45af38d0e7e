/*
 * Callable that passes the application, enabled flag and network string unchanged to
 * BaseApplication.invokeInitInmobiAds.
 */
package com.garlano.ituner

class ParameterizedInitCoroutine(
    private val app: BaseApplication,
    private val enabled: Boolean,
    private val network: String
) {
    operator fun invoke() {
        BaseApplication.invokeInitInmobiAds(app, enabled, network)
    }
}
