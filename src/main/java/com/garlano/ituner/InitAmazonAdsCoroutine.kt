/*
 * Callable that passes the stored application to BaseApplication.invokeInitAmazonAds.
 */
package com.garlano.ituner

class InitAmazonAdsCoroutine(
    private val app: BaseApplication
) {
    operator fun invoke() {
        BaseApplication.invokeInitAmazonAds(app)
    }
}
