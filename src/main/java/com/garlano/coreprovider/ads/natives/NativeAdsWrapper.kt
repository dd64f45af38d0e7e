/*
 * Tries native loaders for the factory's networksOrder and yields the first ad any of them
 * delivers. The factory turns each nickname into a loader, and that loader's Maybe becomes an
 * Observable with its errors swallowed. A failing network therefore counts as empty.
 */
package com.garlano.coreprovider.ads.natives

import android.content.Context
import com.garlano.coreprovider.ads.listeners.AdLoadListener
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.natives.factory.BaseNativeAdFactory
import io.reactivex.Maybe
import io.reactivex.Observable
import timber.log.Timber

internal class NativeAdsWrapper(
    private val nativeAdsFactory: BaseNativeAdFactory,
    private val paidEventListener: AdLoadListener,
) {

    fun loadFirstAvailable(
        context: Context,
        nonPersonalized: Boolean?,
        viewInflater: NativeAdViewInflater,
    ): Maybe<NativeAdLoader.NativeAdContainer> {
        // flatMap subscribes to every loader as fromIterable emits it, so asynchronous loads run
        // side by side and "first" means first to arrive, not first in the order. firstElement
        // then disposes the rest, and an empty order or an all-empty result completes the Maybe
        // without a value.
        return Observable.fromIterable(nativeAdsFactory.networksOrder)
            .flatMap {
                // Exceptions thrown while creating a loader or building its Maybe are logged with
                // the nickname, and that entry is skipped.
                try {
                    nativeAdsFactory.createAd(it)
                        .loadNativeAd(context, nonPersonalized, viewInflater, paidEventListener)
                        .toObservable()
                        .onErrorResumeNext(Observable.empty<NativeAdLoader.NativeAdContainer>())
                } catch (e: Exception) {
                    Timber.tag("NativeWrapper").e("Error while loading native from $it")
                    Observable.empty<NativeAdLoader.NativeAdContainer>()
                }
            }
            // return first successfully received ad
            .firstElement()

    }

}
