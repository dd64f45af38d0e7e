/*
 * Callable that passes the stored application to BaseApplication.invokeNotifyConsentChanged.
 */
package com.garlano.ituner

class NotifyConsentChangedCoroutine(
    private val app: BaseApplication
) {
    operator fun invoke() {
        BaseApplication.invokeNotifyConsentChanged(app)
    }
}
