/*
 * Ends a pending native request when AdMob reports a load failure. It completes the Maybe empty
 * rather than with an error.
 */
package com.garlano.coreprovider.ads.natives.admob

import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import io.reactivex.MaybeEmitter
import timber.log.Timber

class AdMobNativeAdListener(
    private val emitter: MaybeEmitter<NativeAdRequest.LoadSuccess>
) : AdListener() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Timber.d("onAdFailedToLoad native: ${loadAdError.code}")

        // Skips the emission once the subscriber has already disposed the request.
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }
}
