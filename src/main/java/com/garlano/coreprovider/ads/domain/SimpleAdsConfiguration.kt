package com.garlano.coreprovider.ads.domain

data class SimpleAdsConfiguration(val nickname: String, val adSdk: NetworkType2, val adUnitId: String)
