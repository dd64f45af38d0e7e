/*
 * Callable that passes the stored application to BaseApplication.invokeInitCustomAdNetwork.
 */
package com.garlano.ituner

class InitCustomAdNetworkCoroutine(
    private val app: BaseApplication
) {
    operator fun invoke() {
        BaseApplication.invokeInitCustomAdNetwork(app)
    }
}
