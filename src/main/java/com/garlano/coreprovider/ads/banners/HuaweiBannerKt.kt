/*
 * Derives Huawei banner sizes from the given activity's screen, so the banner fits the current
 * width and orientation.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.util.DisplayMetrics
import com.garlano.coreprovider.utils.Utils
import com.huawei.hms.ads.BannerAdSize

private fun getBannerSize(activity: Activity, adWidthPixels: Int) = activity.applicationContext
    .let {
        if (Utils.isLandscape(it)) {
            val adWidth = Utils.pxToDp(it, adWidthPixels)
            if (adWidth >= BannerAdSize.BANNER_SIZE_728_90.width) {
                BannerAdSize.BANNER_SIZE_728_90
            } else {
                BannerAdSize.BANNER_SIZE_320_50
            }
        } else {
            BannerAdSize.BANNER_SIZE_ADVANCED
        }
    }

internal fun calculateAdaptiveBannerSize(activity: Activity) =
    DisplayMetrics().also { activity.windowManager.defaultDisplay.getMetrics(it) }.let {
        // The display width is converted from pixels to dp by dividing by density. For example,
        // 1080 px at density 2.625 gives 411.43, and toInt truncates it to 411 dp.
        BannerAdSize.getCurrentDirectionBannerSize(
            activity,
            (it.widthPixels / it.density).toInt()
        )
    }
