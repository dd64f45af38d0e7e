package com.garlano.coreprovider.ads.listeners

import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue

fun interface AdsPaidEventListener {
    fun onPaidEvent(type: PaidAdType, value: PaidAdValue)
}
