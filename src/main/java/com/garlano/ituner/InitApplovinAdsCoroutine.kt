/*
 * Callable that passes the stored application to BaseApplication.invokeInitApplovinAds.
 */
package com.garlano.ituner

class InitApplovinAdsCoroutine(
    private val app: BaseApplication
) {
    operator fun invoke() {
        BaseApplication.invokeInitApplovinAds(app)
    }
}
