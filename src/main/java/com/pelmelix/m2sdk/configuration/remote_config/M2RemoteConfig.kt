/*
 * Top-level remote configuration that joins the ingestion, access, speed test, location, MNSI and
 * general sections, each nullable.
 */
package com.pelmelix.m2sdk.configuration.remote_config

data class M2RemoteConfig(
        val ingestion: M2IngestionConfig?,
        val access: M2DataAccess?,
        val speed_test: SpeedTestConfiguration?,
        val location: LocationConfiguration?,
        val mnsi: MNSIConfiguration?,
        val config: M2GeneralConfig?
    )
