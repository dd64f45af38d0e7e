/*
 * Callable that passes the stored application to BaseApplication.invokeInitMobileFuseAds.
 */
package com.garlano.ituner

class InitMobileFuseAdsCoroutine(
    private val app: BaseApplication
) {
    operator fun invoke() {
        BaseApplication.invokeInitMobileFuseAds(app)
    }
}
