/*
 * Holds four nullable integer settings, each with a default used when omitted at construction.
 */
package com.pelmelix.m2sdk.configuration.remote_config

public data class MNSIConfiguration(
    public val obsolete_time_limit: Int? = 6,
    public val distance_diff_required: Int? = 5,
    public val db_diff_required: Int? = 1,
    public val timestamp_diff_required: Int? = 3
)
