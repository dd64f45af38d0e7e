/*
 * Forwards analytics events, user properties and consent choices to one FirebaseAnalytics instance
 * obtained from the given context. Each new instance sets a DEVICE_PLATFORM user property before
 * any other call is made.
 */
package com.garlano.coreprovider.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.ConsentBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus

internal class AnalyticsTracker2(applicationContext: Context) : AnalyticsTracker {

    private val context = applicationContext
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)

    /**
     * Property initializers run first, in declaration order, so firebaseAnalytics already exists
     * when this block calls setUserProperty.
     */
    init {
        setUserProperty("DEVICE_PLATFORM", "google")
    }

    override fun logEvent(eventName: String, bundle: Bundle?) {
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    override fun setUserProperty(userProperty: String, value: String?) {
        firebaseAnalytics.setUserProperty(userProperty, value)
    }

    /**
     * All four consent types are sent on every call, each as GRANTED for true or DENIED for false.
     */
    override fun setConsent(adStorage: Boolean, analyticsStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean) {
        firebaseAnalytics.setConsent(ConsentBuilder().apply {
            this.analyticsStorage = analyticsStorage.toConsentStatus()
            this.adStorage = adStorage.toConsentStatus()
            this.adUserData = adUserData.toConsentStatus()
            this.adPersonalization = adPersonalization.toConsentStatus()
        }.asMap())
    }

    private fun Boolean.toConsentStatus(): ConsentStatus = if(this) ConsentStatus.GRANTED else ConsentStatus.DENIED
}
