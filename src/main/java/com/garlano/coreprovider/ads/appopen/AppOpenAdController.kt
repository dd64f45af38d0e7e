package com.garlano.coreprovider.ads.appopen

/**
 * The project's app-open ad interface ([AppOpenAd]) under the name its implementations use beside
 * Google's AppOpenAd.
 */
typealias AppOpenAdController = AppOpenAd
