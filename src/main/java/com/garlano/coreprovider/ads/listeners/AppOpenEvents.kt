package com.garlano.coreprovider.ads.listeners

/** What an app-open wrapper tells its owner: an app-open ad was shown. */
fun interface AppOpenEvents {
    fun onShowSuccess()
}
