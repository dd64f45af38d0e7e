/*
 * Holds location settings. providers_order is required; the other fields are nullable and take
 * their defaults only when omitted, not when passed null.
 */
package com.pelmelix.m2sdk.configuration.remote_config

data class LocationConfiguration(
        val request_location_updates: Int? = 3,
        val location_alarm_update: Int? = 5,
        val providers_order: List<String>,
        val barometric_enabled: Boolean? = true,
        val accuracy_required: Int? = 50,
        val time_required: Int? = 3
    )
