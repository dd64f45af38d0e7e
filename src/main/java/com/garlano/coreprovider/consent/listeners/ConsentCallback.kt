package com.garlano.coreprovider.consent.listeners

/**
 * [onStatus] reports each consent-status update; [onDone] comes once the consent flow is over.
 */
interface ConsentCallback {
    fun onStatus(needed: Boolean, asked: Boolean, given: Boolean)

    fun onDone()
}
