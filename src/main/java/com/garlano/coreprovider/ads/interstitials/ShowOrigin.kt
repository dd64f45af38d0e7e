package com.garlano.coreprovider.ads.interstitials

/**
 * What asked for the interstitial being shown: nothing, a zapping (clicks) rule or the timer rule.
 */
enum class ShowOrigin { None, Zapping, Timer }
