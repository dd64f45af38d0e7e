package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import com.tordato.radios.fi.R

/**
 * given an [Resources] instance, return the amount of elements between ads
 */
fun interface GetAdapterAdInterval {
    operator fun invoke(resources: Resources): Int

    /**
     * Interval comes from a resource, so it can differ per screen size or configuration.
     */
    object Default : GetAdapterAdInterval {
        override fun invoke(resources: Resources): Int {
            return resources.getInteger(R.integer.v_best_span_ad_interval)
        }
    }
}
