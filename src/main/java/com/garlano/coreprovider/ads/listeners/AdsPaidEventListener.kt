package com.garlano.coreprovider.ads.listeners

import com.garlano.coreprovider.ads.domain.AdFormat2
import com.garlano.coreprovider.ads.domain.AdResponseInfo
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue

/** The [AdLoadListener] of the ads that report paid events under this name. */
fun interface AdsPaidEventListener : AdLoadListener {
    fun onPaidEvent(type: PaidAdType, value: PaidAdValue)

    override fun onResult(format: AdFormat2, info: AdResponseInfo) = onPaidEvent(format, info)
}
