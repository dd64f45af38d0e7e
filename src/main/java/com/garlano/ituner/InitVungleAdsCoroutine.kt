/*
 * Callable that passes the stored application to BaseApplication.invokeInitVungleAds.
 */
package com.garlano.ituner

class InitVungleAdsCoroutine(
    private val app: BaseApplication
) {
    operator fun invoke() {
        BaseApplication.invokeInitVungleAds(app)
    }
}
