/*
 * Callable that passes the stored application to BaseApplication.invokeInitAdNetworkSetup.
 */
package com.garlano.ituner

class InitAdNetworkSetupCoroutine(
    private val app: BaseApplication
) {
    operator fun invoke() {
        BaseApplication.invokeInitAdNetworkSetup(app)
    }
}
