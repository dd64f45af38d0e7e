package com.garlano.coreprovider.ads.domain

/**
 * The ad SDK that serves a unit. Callers name it NetworkType, NetworkType2 and AdSdkNetwork.
 */
enum class NetworkType2 { ADMOB, HUAWEI }

typealias NetworkType = NetworkType2

typealias AdSdkNetwork = NetworkType2
