/*
 * Pairs a date with a call that supplies a NetworkInfo.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

interface NetworkInfo2 {
    val date: WeplanDate
    fun getNetworkInfo(): NetworkInfo
}
