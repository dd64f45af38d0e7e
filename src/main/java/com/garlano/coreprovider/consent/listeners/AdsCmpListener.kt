package com.garlano.coreprovider.consent.listeners

import com.garlano.coreprovider.consent.CmpConsentResult

interface AdsCmpListener {
    fun onCmpPopupDisplayed(everPurchased: Boolean)

    fun onCmpConsentChanged(popupShown: Boolean, result: CmpConsentResult)

    fun onLegacyConsentChanged(personalizedAds: Boolean)
}
