/*
 * Tries native ad networks one after another, in the factory's current order, and yields the first
 * ad that loads. A network is created and loaded only after the previous one finished without a
 * result. The chain completes empty when none of them succeed.
 */
package com.garlano.coreprovider.ads.natives

import android.content.Context
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory
import io.reactivex.Maybe
import io.reactivex.Observable
import timber.log.Timber

class NativeWrapper(
    private val nativeAdsFactory: NativeAdsFactory,
    private val paidEventListener: AdsPaidEventListener
) {

    fun loadAd(
        context: Context,
        legacyDisablePersonalizedAds: Boolean?,
        viewInflater: NativeAdViewInflater
    ) : Maybe<NativeAdRequest.LoadSuccess> {
        // concatMap subscribes to each network's request in turn; firstElement disposes the chain
        // on the first success, so later networks are never loaded.
        return nativeAdsFactory.currentNetworksOrder
            .let { Observable.fromIterable(it) }
            .concatMap { networkName ->
                try {
                    // Load errors become an empty result, so the next network is tried instead of
                    // the Maybe failing.
                    nativeAdsFactory.createNative(networkName).load(context, legacyDisablePersonalizedAds, viewInflater, paidEventListener).toObservable()
                        .onErrorResumeNext(Observable.empty())
                } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
                    Timber.tag("NativeWrapper").w("Error while loading native from " + networkName)
                    Observable.empty()
                }
            }.firstElement()
    }
}
