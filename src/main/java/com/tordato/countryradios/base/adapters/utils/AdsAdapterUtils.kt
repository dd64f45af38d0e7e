/*
 * Interleaves native ads with a list of items and returns a new list of item and ad unions; the
 * list form is the grid routine with row size 0.
 */
package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.natives.AdvancedNativeAd

fun <T> injectAdsOnList(provideNativeAd: () -> AdvancedNativeAd, items: List<T>, columns: Int, itemsPerAd: Int): List<ItemNativeAdUnion<T>> {
    return injectAdsOnGrid(provideNativeAd, items, 0, columns, itemsPerAd)
}

fun <T> injectAdsOnGrid(provideNativeAd: () -> AdvancedNativeAd, items: List<T>, rowSize: Int, columns: Int, itemsPerAd: Int): List<ItemNativeAdUnion<T>> {
    if (items.isEmpty()) {
        return emptyList()
    }

    var itemsWithAds = items.map { ItemNativeAdUnion.Item(it) }.toMutableList<ItemNativeAdUnion<T>>()
    val isGrid = rowSize > 0
    var initialIndex = if (isGrid) rowSize else 1 // Without a grid, the first ad goes after the first item
    // With 5 items and itemsPerAd 2, passes i = 0..2 insert at 1, 4 and 7, giving item, ad, two
    // items, ad, two items, ad; each index already counts the earlier ads.
    for (i in 0..(items.size / itemsPerAd)) {
        val nativeAd = provideNativeAd()
        var newIndex = (i * itemsPerAd + i) + initialIndex

        if (isGrid) {
            // Pull the ad back so it fits within the current row
            val shiftOverItems = ((i * (columns - 1)) + newIndex) % rowSize + columns - 1

            if (shiftOverItems >= rowSize) {
                newIndex -= shiftOverItems - rowSize + 1
            }
        }

        // An index equal to the current size appends at the end; only a larger index ends the
        // loop.
        if (newIndex > itemsWithAds.size) {
            break
        }

        itemsWithAds.add(newIndex, ItemNativeAdUnion.NativeAd(nativeAd))
    }
    return itemsWithAds
}
