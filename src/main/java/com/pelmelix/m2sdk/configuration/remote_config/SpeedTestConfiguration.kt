/*
 * Holds nullable caps on automatic test counts and data use per test, day, week and month, with
 * separate 5G variants, plus three feature switches.
 */
package com.pelmelix.m2sdk.configuration.remote_config

/**
 * The two override flags have no default, so every construction must pass them, even if only as
 * null.
 */
public data class SpeedTestConfiguration(
    public val max_auto_test_per_day: Int? = 2,
    public val max_auto_test_per_week: Int? = 7,
    public val max_auto_test_per_month: Int? = 45,
    public val max_auto_test_per_day_5G: Int? = 0,
    public val max_auto_test_per_week_5G: Int? = 0,
    public val max_auto_test_per_month_5G: Int? = 0,
    public val max_data_consumed_per_test: Int? = 50,
    public val max_data_consumed_per_day: Int? = 50,
    public val max_data_consumed_per_week: Int? = 350,
    public val max_data_consumed_per_month: Int? = 512,
    public val max_data_consumed_per_test_5G: Int? = 250,
    public val max_data_consumed_per_day_5G: Int? = 350,
    public val max_data_consumed_per_week_5G: Int? = 512,
    public val max_data_consumed_per_month_5G: Int? = 1024,
    public val beast_mode_enabled: Boolean? = false,
    public val override_max_data: Boolean?,
    public val override_max_tests: Boolean?
)
