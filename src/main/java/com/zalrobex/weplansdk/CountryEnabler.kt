/*
 * Declares two builder calls, with or without a country list, each returning SdkBuilder.
 */
package com.zalrobex.weplansdk

import androidx.annotation.Keep

@Keep
interface CountryEnabler {
    fun withLimitedCountries(countryIsoList: List<String>): SdkBuilder
    fun withoutLimitedCountries(): SdkBuilder
}
