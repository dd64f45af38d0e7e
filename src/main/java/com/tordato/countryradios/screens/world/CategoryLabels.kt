/*
 * Maps each category to its display text from string resources; getLabel only forwards to
 * resolveLabel, and UNDEFINED yields an empty string without a resource lookup.
 */
package com.tordato.countryradios.screens.world

import android.content.Context
import com.tordato.countryradios.StringRes

object CategoryLabels {

    fun getLabel(category: Category, context: Context): String {
        return resolveLabel(category, context)
    }

    fun resolveLabel(category: Category, context: Context): String {
        return when (category) {
            Category.UNDEFINED -> ""
            Category.TOP_BY_GENRE -> context.getString(StringRes.top_by_genre)
            Category.TOP_BY_COUNTRY -> context.getString(StringRes.top_by_country)
        }
    }
}
