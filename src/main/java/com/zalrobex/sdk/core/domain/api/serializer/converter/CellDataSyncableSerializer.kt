/*
 * Turns a CellKpi into its JSON object by first running the shared EventualDatableKpiSerializer
 * and then adding fields to its result. Before each call, applySerializationMethod sets that
 * serializer's include flags. For AsArrayEvents the base omits cell, location, service state and
 * wifi, so serialize writes them itself in flat form. For AsBatch the base includes them, and
 * serialize adds only timestamps and two network fields. Counters, durations, dBm ranges and the
 * limited-coverage cell are then added for every method. The flags live on one companion instance,
 * so they persist between calls.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.weplansdk.CellKpi
import com.zalrobex.weplansdk.RangeConstants
import com.zalrobex.weplansdk.SerializationMethod
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

private const val DURATION_KEY = "duration"
private const val BYTES_IN_KEY = "bytesIn"
private const val BYTES_OUT_KEY = "bytesOut"
private const val GRANULARITY_KEY = "granularity"

private const val CELL_ID = "cellId"
private const val CELL_TYPE = "type"
private const val CELL_IDENTITY = "identity"
private const val CELL_SIGNAL_STRENGTH = "signalStrength"
private const val CELL_SIGNAL_STRENGTH_TYPE = "secondaryType"
private const val CELL_SIGNAL_STRENGTH_VALUE = "secondarySignalStrength"

private const val CELL_TIMESTAMP = "cellTimestamp"
private const val FIRST_TIMESTAMP = "firstTimestamp"
private const val CREATION_TIMESTAMP = "creationTimestamp"
private const val AGGREGATION_TIMESTAMP = "aggregationTimestamp"

private const val V1_NETWORKS = "networkType"
private const val COVERAGE_TYPE = "coverageType"
private const val VOICE_NETWORK = "voiceNetwork"
private const val VOICE_COVERAGE = "voiceCoverage"
private const val DATA_NETWORK = "dataNetwork"
private const val DATA_COVERAGE = "dataCoverage"
private const val DATA_ROAMING = "dataRoaming"
private const val NR_STATE = "nrState"
private const val NR_FREQUENCY_RANGE = "nrFrequencyRange"
private const val CARRIER_AGGREGATION = "carrierAggregation"
private const val CHANNEL = "channel"
private const val DUPLEX_MODE = "duplexMode"

private const val V2_WIFI_RSSI = "wifiRssi"
private const val V2_WIFI_FREQUENCY = "wifiFrequency"
private const val V2_WIFI_PROVIDER_NAME = "wifiProvider"
private const val V2_WIFI_PROVIDER_ASN = "wifiProviderAsn"

private const val PERFORMANCE_TX_BAD = "txBad"
private const val PERFORMANCE_TX_RETRIES = "txRetries"
private const val PERFORMANCE_TX_SUCCESS = "txSuccess"
private const val PERFORMANCE_RX_SUCCESS = "rxSuccess"

private const val RECONNECTION_COUNTER_KEY = "reconnectionCounter"
private const val USER_LOCATION_KEY = "userLocation"

private const val V3_WIFI_PERFORMANCE = "wifiPerformance"
private const val V3_APP_FOREGROUND_DURATION = "appForegroundDuration"
private const val V3_APP_LAUNCHES = "appLaunches"

private const val V4_IDLE_STATE_LIGHT_DURATION = "idleStateLightDuration"
private const val V4_IDLE_STATE_DEEP_DURATION = "idleStateDeepDuration"

private const val V7_WIFI_DBM_RANGE_KEY = "wifiRssiRange"
private const val V7_CELL_DBM_RANGE_KEY = "cellDbmRange"
private const val V7_IS_LATEST_COVERAGE_ON_CELL = "isLatestCoverageOnCell"

private const val V7_LIMITED_COVERAGE_PRIMARY_CELL = "limitedCoveragePrimaryCell"

private const val START_KEY = "start"
private const val END_KEY = "end"

internal class CellDataSyncableSerializer : JsonSerializer<CellKpi> {

    companion object {
        private val defaultKpiSerializer = EventualDatableKpiSerializer()
        /**
         * Built once, on first use, by calling GsonProvider. It is used only for the nested
         * toJsonTree conversions, not for the top-level object.
         */
        private val gson: Gson by lazy(GsonProvider)
    }

    override fun serialize(src: CellKpi?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        if (src == null) {
            return null
        }

        // The base result is cast straight to JsonObject, so a null or non-object result from the
        // base serializer makes this cast throw.
        val jsonCellData = applySerializationMethod(
            defaultKpiSerializer,
            src.serializationMethod
        ).serialize(src, typeOfSrc, context)
        as JsonObject

        // Any method other than the two below adds nothing here and keeps whatever include flags
        // the previous call left on the shared base serializer.
        when(src.serializationMethod) {
            SerializationMethod.AsArrayEvents -> {
                // Cell Identity
                val cell = src.cellSdk ?: Cell.UnknownCell
                jsonCellData.addProperty(CELL_ID, cell.cellId)
                jsonCellData.addProperty(CELL_TYPE, cell.cellType.value)
                // Passing the descriptor's identity and signal classes makes Gson serialize the
                // concrete per-technology type rather than the declared type of the property.
                jsonCellData.add(CELL_IDENTITY, gson.toJsonTree(cell.identity, cell.cellType.descriptor.identityClass))
                jsonCellData.add(CELL_SIGNAL_STRENGTH, gson.toJsonTree(cell.signal, cell.cellType.descriptor.signalClass))

                // Timestamp of the cell, only when known
                val cellTimeInMillis = cell.date.millis
                // A cell date of zero or below is treated as unknown, and the key is left out.
                if (cellTimeInMillis > 0)
                    jsonCellData.addProperty(CELL_TIMESTAMP, cellTimeInMillis)

                // Location
                src.location?.also { location ->
                    jsonCellData.add(USER_LOCATION_KEY, gson.toJsonTree(location, LocationReadable::class.java))
                }

                // Secondary Signal Strength
                cell.signalStrength?.also { signalStrength ->
                    jsonCellData.addProperty(CELL_SIGNAL_STRENGTH_TYPE, signalStrength.type.value)
                    // The secondary reading is written as its type value plus a tree built from
                    // the class that signalStrength.serializedClass names.
                    jsonCellData.add(
                        CELL_SIGNAL_STRENGTH_VALUE,
                        gson.toJsonTree(signalStrength, signalStrength.serializedClass)
                    )
                }

                // Timestamps
                jsonCellData.addProperty(FIRST_TIMESTAMP, src.creationDate.millis)
                jsonCellData.addProperty(AGGREGATION_TIMESTAMP, src.aggregationDate.millis)

                // Service State Info
                src.serviceState.run {
                    // run makes serviceState the receiver, so each name below reads a serviceState
                    // property. Enum-like fields are written as their value codes, while
                    // carrierAggregation and channel are written as they are.
                    jsonCellData.addProperty(V1_NETWORKS, networkType.value)
                    jsonCellData.addProperty(COVERAGE_TYPE, coverageType.value)
                    jsonCellData.addProperty(VOICE_NETWORK, voiceNetwork.value)
                    jsonCellData.addProperty(VOICE_COVERAGE, voiceCoverage.value)
                    jsonCellData.addProperty(DATA_NETWORK, dataNetwork.value)
                    jsonCellData.addProperty(DATA_COVERAGE, dataCoverage.value)
                    jsonCellData.addProperty(DATA_ROAMING, dataRoaming.value)
                    jsonCellData.addProperty(NR_STATE, nrState.value)
                    jsonCellData.addProperty(CARRIER_AGGREGATION, carrierAggregation)
                    jsonCellData.addProperty(CHANNEL, channel)
                    jsonCellData.addProperty(DUPLEX_MODE, duplexMode.value)
                    jsonCellData.addProperty(NR_FREQUENCY_RANGE, nrFrequencyRange.value)
                }

                // Wifi Data
                src.wifiData
                    ?.takeIf { src.connection.isDataConnection() }
                    ?.apply {
                        // Wifi fields appear only when wifiData exists and
                        // src.connection.isDataConnection() is true; otherwise no wifi key is
                        // written.
                        jsonCellData.addProperty(V2_WIFI_RSSI, rssi)
                        jsonCellData.addProperty(V2_WIFI_FREQUENCY, frequency)
                        jsonCellData.addProperty(V2_WIFI_PROVIDER_NAME, wifiProviderName)
                        val wifiProviderAsn = wifiProviderAsn
                        // The ASN key is omitted when the provider ASN is empty, whereas the
                        // provider name is written whatever its value.
                        if(wifiProviderAsn.isNotEmpty()) {
                            jsonCellData.addProperty(V2_WIFI_PROVIDER_ASN, wifiProviderAsn)
                        }
                        // The performance counters are nested under wifiPerformance as one object
                        // holding txBad, txRetries, txSuccess and rxSuccess. Its connection check
                        // is the same condition the outer block already tested.
                        performance
                            ?.takeIf { src.connection.isDataConnection() }
                            ?.also { performance ->
                                val performanceObject = JsonObject().also { performanceJson ->
                                    performanceJson.addProperty(
                                        PERFORMANCE_TX_BAD,
                                        performance.txBad
                                    )
                                    performanceJson.addProperty(
                                        PERFORMANCE_TX_RETRIES,
                                        performance.txRetries
                                    )
                                    performanceJson.addProperty(
                                        PERFORMANCE_TX_SUCCESS,
                                        performance.txSuccess
                                    )
                                    performanceJson.addProperty(
                                        PERFORMANCE_RX_SUCCESS,
                                        performance.rxSuccess
                                    )
                                }

                                jsonCellData.add(V3_WIFI_PERFORMANCE, performanceObject)
                            }
                    }
            }

            // Cell, location, service state and wifi were already written by the base serializer
            // because applySerializationMethod switched its flags on. This branch adds only
            // timestamps plus network and coverage type.
            SerializationMethod.AsBatch -> {
                // Timestamps
                jsonCellData.addProperty(CREATION_TIMESTAMP, src.creationDate.millis)
                jsonCellData.addProperty(AGGREGATION_TIMESTAMP, src.aggregationDate.millis)

                // Service State Info
                src.serviceState.also { serviceState ->
                    jsonCellData.addProperty(V1_NETWORKS, serviceState.networkType.value)
                    jsonCellData.addProperty(COVERAGE_TYPE, serviceState.coverageType.value)
                }
            }

            else -> {}
        }


        // From here on, the fields apply to every serialization method, including ones with no
        // branch above.
        jsonCellData.addProperty(DURATION_KEY, src.durationInMillis)
        jsonCellData.addProperty(BYTES_IN_KEY, src.bytesIn)
        jsonCellData.addProperty(BYTES_OUT_KEY, src.bytesOut)
        jsonCellData.addProperty(GRANULARITY_KEY, src.granularityInMinutes)
        jsonCellData.addProperty(RECONNECTION_COUNTER_KEY, src.cellReconnectionCounter)
        jsonCellData.addProperty(V3_APP_FOREGROUND_DURATION, src.appHostForegroundDurationInMillis)
        jsonCellData.addProperty(V3_APP_LAUNCHES, src.appHostLaunches)
        jsonCellData.addProperty(V4_IDLE_STATE_LIGHT_DURATION, src.idleStateLightDurationMillis)
        jsonCellData.addProperty(V4_IDLE_STATE_DEEP_DURATION, src.idleStateDeepDurationMillis)

        // The wifi dBm range is written as a start and end object only on a data connection, and
        // only when isValidRange accepts it.
        src
            .wifiRssiRange
            ?.takeIf { src.connection.isDataConnection() }
            ?.takeIf { range -> isValidRange(range) }
            ?.also { range ->
                val rangeObject =
                    JsonObject().also { rangeJson ->
                        rangeJson.addProperty(
                            START_KEY,
                            range.first
                        )
                        rangeJson.addProperty(
                            END_KEY,
                            range.last
                        )
                    }

                jsonCellData.add(V7_WIFI_DBM_RANGE_KEY, rangeObject)
            }


        // The cell dBm range is not nullable, but takeIf returns null for an invalid range, hence
        // the safe call before also.
        src
            .cellDbmRange
            .takeIf { isValidRange(it) }
            ?.also { range ->
                val rangeObject =
                    JsonObject().also { rangeJson ->
                        rangeJson.addProperty(START_KEY, range.first)
                        rangeJson.addProperty(END_KEY, range.last)
                    }

                jsonCellData.add(V7_CELL_DBM_RANGE_KEY, rangeObject)
            }

        // Written for every KPI, unlike the ranges above.
        jsonCellData.addProperty(
            V7_IS_LATEST_COVERAGE_ON_CELL,
            src.isLatestCoverageOnCell
        )

        // Only the primary cell of a limited environment is written, serialized with Cell as its
        // declared type.
        src.limitedCellEnvironment?.also { limitedCellEnvironment ->
            jsonCellData.add(
                V7_LIMITED_COVERAGE_PRIMARY_CELL,
                gson.toJsonTree(limitedCellEnvironment.primaryCell, Cell::class.java)
            )
        }


        return jsonCellData
    }

    /**
     * A range counts as valid only if neither end matches the corresponding end of
     * RangeConstants.unknownRange. A range that shares just its start, or just its end, with that
     * range is still rejected.
     */
    private fun isValidRange(it: IntRange): Boolean {
        val unknownRange = RangeConstants.unknownRange
        return it.first != unknownRange.first && it.last != unknownRange.last
    }

    /**
     * Both known branches set the flags on defaultKpiSerializer and then return the serializer
     * argument. serialize passes defaultKpiSerializer in, so the returned object is the one just
     * configured. Other methods get it back with its flags unchanged.
     */
    private fun applySerializationMethod(
        serializer: EventualDatableKpiSerializer,
        kpiSerializationMethod: SerializationMethod
    ): EventualDatableKpiSerializer {
        when (kpiSerializationMethod) {
            SerializationMethod.AsArrayEvents -> defaultKpiSerializer.also {
                // Delegate all the serialization logic to this class
                it.includeCell = false
                it.includeLocation = false
                it.includeServiceState = false
                it.includeWifiData = false
            }

            SerializationMethod.AsBatch -> defaultKpiSerializer.also {
                // Serialization of location, cell and wifi will handled by Json Serializers
                it.includeCell = true
                it.includeLocation = true
                it.includeServiceState = true
                it.includeWifiData = true
            }

            else -> return serializer
        }

        return serializer
    }
}
