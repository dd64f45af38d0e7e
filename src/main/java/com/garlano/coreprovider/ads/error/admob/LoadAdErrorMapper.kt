/*
 * Maps a Google Mobile Ads load error code to the app's AdError2 type.
 */
package com.garlano.coreprovider.ads.error.admob

import com.garlano.coreprovider.ads.error.AdError2
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

fun LoadAdError.toErrorType(): AdError2 {
    // The four listed AdRequest codes each map one-to-one; any other code becomes UNKNOWN.
    return when (this.code) {
        AdRequest.ERROR_CODE_INTERNAL_ERROR -> AdError2.INTERNAL_ERROR
        AdRequest.ERROR_CODE_INVALID_REQUEST -> AdError2.INVALID_REQUEST
        AdRequest.ERROR_CODE_NETWORK_ERROR -> AdError2.NETWORK_ERROR
        AdRequest.ERROR_CODE_NO_FILL -> AdError2.NO_FILL
        else -> AdError2.UNKNOWN
    }
}
