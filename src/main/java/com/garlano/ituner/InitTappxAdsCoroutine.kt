/*
 * Callable that passes the stored application to BaseApplication.invokeInitTappxAds.
 */
package com.garlano.ituner

class InitTappxAdsCoroutine(
    private val app: BaseApplication
) {
    operator fun invoke() {
        BaseApplication.invokeInitTappxAds(app)
    }
}
