/*
 * Sets the contract for loading a single native ad: an implementation returns a Maybe whose
 * NativeAdContainer carries the root view that holds the rendered ad.
 */
package com.garlano.coreprovider.ads.natives

import android.content.Context
import android.view.ViewGroup
import com.garlano.coreprovider.ads.listeners.AdLoadListener
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import io.reactivex.Maybe

abstract class NativeAdLoader {

    abstract fun loadNativeAd(
        context: Context,
        nonPersonalized: Boolean?,
        viewInflater: NativeAdViewInflater,
        paidEventListener: AdLoadListener,
    ): Maybe<NativeAdContainer>

    class NativeAdContainer(val rootView: ViewGroup)
}
