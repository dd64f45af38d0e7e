/*
 * Function object that, when invoked, passes the application and the additionalConsent field of
 * the given consent settings to AppLovinConsentHelper.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.applovin.AppLovinConsentHelper
import com.garlano.coreprovider.consent.model.ConsentSettings

class AppLovinConsentAction(
    private val app: BaseApplication,
    private val settings: ConsentSettings
) : () -> Unit {
    override fun invoke() {
        AppLovinConsentHelper.applyAdditionalConsent(
            app,
            settings.additionalConsent
        )
    }
}
