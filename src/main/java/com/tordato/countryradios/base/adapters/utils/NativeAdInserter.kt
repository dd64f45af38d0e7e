package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.AppOpenAdManager
import com.garlano.ituner.ad.natives.NativeAdView2

public object NativeAdInserter {

    // API with fixed interval

    /**
     * @param createNativeAd creates a new native ad.
     * @param withFirstAdPosition if > 0, position of the first ad; the following ones are shifted
     * according to [firstIndex]. Otherwise the first ad goes at position 1.
     * @param interval should be >= 1
     */
    public fun <T> insertNativeAds(
        createNativeAd: () -> NativeAdView2,
        values: List<T>,
        withFirstAdPosition: Int,
        firstIndex: Int,
        interval: Int,
    ): List<ItemNativeAdUnion<T>> {
        // No ads are created for an empty list.
        if (values.isEmpty()) {
            return emptyList()
        }

        val items = values
            .map { ItemNativeAdUnion.Item(it) }
            .toMutableList<ItemNativeAdUnion<T>>()

        // When ads are not allowed, createNativeAd is never called.
        if (!AppOpenAdManager.AdGate.isAdAllowed) {
            return items.toList()
        }

        var previousOffset = 0
        val withFirstPosition = withFirstAdPosition > 0
        val firstAdInterval = if (withFirstPosition) withFirstAdPosition else 1
        // An interval of 0 throws ArithmeticException here.
        val count = items.size / interval

        // Runs count + 1 times. With 10 values and interval 3, count is 3 and ads land at 1, 5, 9
        // and 13, the last appended at the end.
        for (i in 0..count) {

            val ad = createNativeAd()

            // previousOffset adds one per ad already inserted, since each shifts later positions.
            var index = previousOffset + (i * interval) + firstAdInterval
            if (withFirstPosition) {
                // Make sure that interval takes first position into account
                val offset = (index + (firstIndex - 1) * i) % withFirstAdPosition + firstIndex - 1
                if (offset >= withFirstAdPosition) {
                    index -= offset - withFirstAdPosition + 1
                }
            }

            // An index equal to the size appends; anything past it ends insertion.
            if (index > items.size) {
                break
            }

            items.add(index, ItemNativeAdUnion.NativeAd(ad))
            previousOffset++
        }

        return items.toList()
    }

    /**
     * Passing 0 makes the first ad go at position 1 and leaves firstIndex unused.
     */
    public fun <T> insertNativeAdsEvery(
        createNativeAd: () -> NativeAdView2,
        values: List<T>,
        firstIndex: Int,
        interval: Int,
    ): List<ItemNativeAdUnion<T>> = insertNativeAds(createNativeAd, values, 0, firstIndex, interval)
}
