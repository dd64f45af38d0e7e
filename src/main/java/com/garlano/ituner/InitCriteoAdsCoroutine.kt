/*
 * Callable that passes the stored application to BaseApplication.invokeInitCriteoAds.
 */
package com.garlano.ituner

class InitCriteoAdsCoroutine(
    private val app: BaseApplication
) {
    operator fun invoke() {
        BaseApplication.invokeInitCriteoAds(app)
    }
}
