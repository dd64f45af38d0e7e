package com.google.android.gms.ads

import com.garlano.coreprovider.ads.domain.AdResponseInfo

/**
 * A paid event's value as the app's domain type.
 */
fun AdValue.toDomain(): AdResponseInfo = AdResponseInfo(valueMicros, currencyCode)
