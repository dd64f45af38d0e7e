/*
 * Resolves how many grid spans an ad cell or a content cell takes. The value comes from integer
 * resources, so it can vary with the device configuration. Each object picks its grid resource or
 * its list resource by isGrid.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import com.tordato.radios.fi.R

fun interface GetContentAdsSpanSize {
    operator fun invoke(resources: Resources, isGrid: Boolean): Int

    object DefaultGetAdsSpan : GetContentAdsSpanSize {
        override fun invoke(resources: Resources, isGrid: Boolean): Int {
            return resources.getInteger(if (isGrid) R.integer.v_best_span_ad_grid else R.integer.v_best_span_ad_list)
        }
    }

    object DefaultGetContentSpan : GetContentAdsSpanSize {
        override fun invoke(resources: Resources, isGrid: Boolean): Int {
            return resources.getInteger(if (isGrid) R.integer.v_best_span_item_grid else R.integer.v_best_span_item_list)
        }
    }
}
