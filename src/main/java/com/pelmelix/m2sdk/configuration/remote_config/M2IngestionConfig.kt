/*
 * Holds four nullable transmission intervals for collection and monitoring, each defaulting when
 * omitted, for example 60 for the collection alarm.
 */
package com.pelmelix.m2sdk.configuration.remote_config

data class M2IngestionConfig(
        val collection_transmission_alarm_interval: Int? = 60,
        val collection_transmission_success_wifi_interval: Int? = 180,
        val collection_transmission_success_mobile_interval: Int? = 720,
        val monitoring_transmission_alarm_interval: Int? = 1440
    )
