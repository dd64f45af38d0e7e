/*
 * Holds fixed partner profile values: the profile name, location and country feature switches, a
 * country list and the default notification mode.
 */
package com.zalrobex.sdk.profile

internal object SdkPartnerProfile {

    val profileName: String
        get() = "partnersTordato"

    val isAnonymousLocalModeEnabled: Boolean
        get() = false

    val isCountryIsoListEnabled: Boolean
        get() = false

    val limitedCountryIsoList: List<String>
        get() = "".split(",")

    val isLocationLessInitEnabled: Boolean
        get() = false

    /**
     * Goes through the string lookup, so "background" resolves to Background; a string that
     * matched no entry would fall back to None.
     */
    val defaultNotification: PartnerNotification
        get() = PartnerNotification.get("background")

}
