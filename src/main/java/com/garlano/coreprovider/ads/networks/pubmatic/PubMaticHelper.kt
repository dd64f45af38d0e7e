/*
 * Passes the app's store URL to the OpenWrap SDK inside a POBApplicationInfo object.
 */
package com.garlano.coreprovider.ads.networks.pubmatic

import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo
import java.net.URL

object PubMaticHelper {

    fun setAppStoreUrl(appStoreURL: String) {
        // PubMatic
        val applicationInfo = POBApplicationInfo()
        // URL throws MalformedURLException when the string has no known protocol, and that
        // exception is not caught here.
        applicationInfo.storeURL = URL(appStoreURL)
        OpenWrapSDK.setApplicationInfo(applicationInfo)
    }

    fun onGdprConsent(hasConsent: Boolean, tcString: String) {
    }

    fun onCcpaConsent(hasConsent: Boolean) {
    }
}
