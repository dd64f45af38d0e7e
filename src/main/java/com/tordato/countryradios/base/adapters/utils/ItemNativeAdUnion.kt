/*
 * Tags each list entry as either a wrapped value or a native ad view.
 */
package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.natives.NativeAdView2

public sealed interface ItemNativeAdUnion<T> {

    public data class Item<T>(public val value: T) : ItemNativeAdUnion<T>

    public data class NativeAd<T>(public val nativeAd: NativeAdView2) : ItemNativeAdUnion<T>
}
