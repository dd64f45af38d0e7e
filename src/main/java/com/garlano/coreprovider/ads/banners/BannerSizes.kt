/*
 * Computes AdMob banner sizes, either from a configured custom width and height or from the
 * current screen width for an anchored adaptive banner.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.util.DisplayMetrics
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.google.android.gms.ads.AdSize

object BannerSizes {

    fun adaptiveSize(activity: Activity): AdSize =
        currentOrientationSize(activity)

    fun sizeFromConfig(config: BannerAdsConfiguration.CustomSize?): AdSize? =
        config.toAdSize()

    private fun currentOrientationSize(activity: Activity): AdSize {
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        // Converts pixels to dp because the adaptive size call takes a width in dp; for example,
        // 1080 px at density 2.75 gives 392.
        val adWidth = (widthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    fun createSizeWrapper(activity: Activity): AdaptiveSizeHolder =
        AdaptiveSizeHolder(currentOrientationSize(activity))

    private fun BannerAdsConfiguration.CustomSize?.toAdSize(): AdSize? =
        if (this == null) {
            null
        } else {
            AdSize(width, height)
        }
}
