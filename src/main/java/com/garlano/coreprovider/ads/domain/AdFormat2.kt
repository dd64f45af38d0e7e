package com.garlano.coreprovider.ads.domain

/**
 * The ad format a paid event comes from. Callers name it AdFormat, AdFormat2 and PaidAdType.
 */
enum class AdFormat2 { BANNER, NATIVE, APP_OPEN, INTERSTITIAL }

typealias AdFormat = AdFormat2

typealias PaidAdType = AdFormat2
