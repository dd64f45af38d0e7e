/*
 * Callable that passes the stored application to BaseApplication.invokeInitAdMobAds.
 */
package com.garlano.ituner

class InitAdMobAdsCoroutine(
    private val app: BaseApplication
) {
    operator fun invoke() {
        BaseApplication.invokeInitAdMobAds(app)
    }
}
