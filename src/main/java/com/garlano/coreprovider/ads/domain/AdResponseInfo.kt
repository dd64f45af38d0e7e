package com.garlano.coreprovider.ads.domain

/**
 * Revenue of one paid ad event: micros of [currency], and the same as an [amount] in currency units.
 * Callers name it AdResponseInfo and PaidAdValue.
 */
data class AdResponseInfo(val revenueMicros: Long, val currency: String) {
    val amount: Double get() = revenueMicros / 1_000_000.0
}

typealias PaidAdValue = AdResponseInfo
