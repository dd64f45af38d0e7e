package com.garlano.coreprovider.ads.domain

data class AdUnitConfiguration(val nickname: String, val networkType: NetworkType2, val adUnit: String) {
    val type: NetworkType2 get() = networkType
    val adUnitId: String get() = adUnit
}
