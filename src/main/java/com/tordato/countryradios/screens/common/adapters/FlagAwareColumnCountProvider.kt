/*
 * Picks a column count from one of two integer resources, depending on useFlagAlt. The two objects
 * differ only in which pair of resources they read. Both are stateless, so a single instance of
 * each can be shared by any caller.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import com.tordato.countryradios.IntegerRes

fun interface FlagAwareColumnCountProvider {
    fun columnCount(resources: Resources, useFlagAlt: Boolean): Int

    object WideColumnCount : FlagAwareColumnCountProvider {
        override fun columnCount(resources: Resources, useFlagAlt: Boolean): Int {
            return if (useFlagAlt) resources.getInteger(IntegerRes.integerD) else resources.getInteger(IntegerRes.integerE)
        }
    }

    object CompactColumnCount : FlagAwareColumnCountProvider {
        override fun columnCount(resources: Resources, useFlagAlt: Boolean): Int {
            return if (useFlagAlt) resources.getInteger(IntegerRes.integerA) else resources.getInteger(IntegerRes.integerC)
        }
    }
}
