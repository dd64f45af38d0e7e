/*
 * A single-method interface that yields an integer read from resources; the Default object always
 * reads it from one fixed integer resource.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import com.tordato.countryradios.IntegerRes

fun interface AdIntervalProvider {
    fun columnCount(resources: Resources): Int

    object Default : AdIntervalProvider {
        override fun columnCount(resources: Resources): Int {
            return resources.getInteger(IntegerRes.integerB)
        }
    }
}
