package com.garlano.coreprovider.consent.listeners

interface ConsentSettingsListener {
    fun onSettingsChanged(sdkEnabled: Boolean, consentGiven: Boolean, gdprApplicable: Boolean)
}
