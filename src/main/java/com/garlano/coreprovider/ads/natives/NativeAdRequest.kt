package com.garlano.coreprovider.ads.natives

import android.content.Context
import android.view.ViewGroup
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import io.reactivex.Maybe

abstract class NativeAdRequest {

    abstract fun load(
        context: Context,
        legacyDisablePersonalizedAds: Boolean?,
        viewInflater: NativeAdViewInflater,
        paidEventListener: AdsPaidEventListener
    ): Maybe<LoadSuccess>

    class LoadSuccess(val view: ViewGroup)
}
