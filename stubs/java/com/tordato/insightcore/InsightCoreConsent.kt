// Stand-in for the InsightCore SDK consent API (not in the tree): keeps the consent the app sets.
package com.tordato.insightcore

object InsightCoreConsent {
    @Volatile var consent: Boolean? = null
        private set

    fun updateConsent(consent: Boolean) {
        this.consent = consent
    }
}
