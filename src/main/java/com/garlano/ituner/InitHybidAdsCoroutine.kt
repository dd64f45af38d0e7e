/*
 * Callable that passes the stored application to BaseApplication.invokeInitHybidAds.
 */
package com.garlano.ituner

class InitHybidAdsCoroutine(
    private val app: BaseApplication
) {
    operator fun invoke() {
        BaseApplication.invokeInitHybidAds(app)
    }
}
