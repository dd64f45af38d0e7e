/*
 * Converts KPI events to and from Gson JSON trees. serialize first lets a shared
 * DatableKpiSerializer write the base fields. It then adds trigger, cell, location, wifi,
 * connection, screen, mobility, call, subscription and state sections to that same object, most of
 * them guarded by an include flag and skipped when the value is absent or unknown. deserialize
 * wraps the incoming object in JsonKpiEvent, which parses its fields at construction and uses a
 * default wherever a key is missing. Both directions share one lazily built Gson from the
 * companion object, configured through GsonFactory for the nested model types.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CallStatus
import com.zalrobex.weplansdk.CallType
import com.zalrobex.weplansdk.CellEnvironment
import com.zalrobex.weplansdk.CellIdentity2
import com.zalrobex.weplansdk.CellSignalStrength2
import com.zalrobex.weplansdk.ConnectionType2
import com.zalrobex.weplansdk.DataConnectivity
import com.zalrobex.weplansdk.DeviceSnapshot
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.KpiEvent
import com.zalrobex.weplansdk.MobilityStatus
import com.zalrobex.weplansdk.ProcessStatusInfo
import com.zalrobex.weplansdk.ScreenStatus
import com.zalrobex.weplansdk.ServiceStateInfo
import com.zalrobex.weplansdk.SimConnectionStatus
import com.zalrobex.weplansdk.TriggerType
import com.zalrobex.weplansdk.WifiData
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Key names and include flags are constructor parameters. The include flags declared as var can be
 * changed after construction and take effect on the next serialize call.
 */
class EventualDatableKpiSerializer(
    private val locationKey: String = "location",
    private val cellKey: String = "cellData",
    private val cellFallbackKey: String = "cellFallback",
    private val secondaryCellsKey: String = "secondaryCellDataList",
    private val wifiKey: String = "wifiData",
    private val connectionKey: String = "connectionType",
    private val screenKey: String = "screenStatus",
    private val callStatusKey: String = "callStatus",
    private val callTypeKey: String = "callType",
    private val dataConnectivityKey: String = "dataConnectivity",
    private val deviceKey: String = "device",
    private val serviceStateKey: String = "serviceState",
    private val processStatusKey: String = "processInfo",
    private val eventTriggerKey: String = "eventTrigger",
    private val isDataSubscriptionKey: String = "isDataSubscription",
    var mobilityKey: String = "mobility",
    var includeCell: Boolean = true,
    var includeLocation: Boolean = true,
    var includeScreenStatus: Boolean = true,
    var includeServiceState: Boolean = true,
    var includeWifiData: Boolean = true,
    var includeDataConnectivity: Boolean = true,
    var includeProcessInfo: Boolean = true,
    val includeDeviceInfo: Boolean = true,
    var includeMobility: Boolean = true,
) : ItemSerializer<KpiEvent> {

    /**
     * Null input yields null. An element that is not an object, such as an array, makes the cast
     * throw ClassCastException. typeOfT and context are not used.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): KpiEvent? {
        return json?.let {
            JsonKpiEvent(it as JsonObject)
        }
    }

    /**
     * Null src yields null. The base serializer's result is cast to JsonObject because every later
     * step adds properties to that object in place.
     */
    override fun serialize(src: KpiEvent?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            (datableSerializer.serialize(it, typeOfSrc, context) as JsonObject).also { json ->

                json.addProperty(eventTriggerKey, src.trigger.value())

                // Cell fields come from the event's cell environment. When there is none,
                // return@with leaves only this block, and serialization continues with location.
                with(src.cellEnvironment) {
                    if (this == null) return@with
                    if (includeCell) {
                        json.add(cellKey, gson.toJsonTree(primaryCell, Cell::class.java))
                    }

                    // The fallback cell is written whenever the environment has one.
                    primaryFallbackCell?.let { fallbackCell ->
                        json.add(cellFallbackKey, gson.toJsonTree(fallbackCell, Cell::class.java))
                    }

                    // An empty secondary list writes no key at all, which JsonKpiEvent reads back
                    // as an empty list.
                    secondaryCellList.let { secondaryCells ->
                        if (secondaryCells.isNotEmpty()) {
                            // cellListType keeps the generic element type, so Gson treats each
                            // element as a Cell.
                            json.add(secondaryCellsKey, gson.toJsonTree(secondaryCells, cellListType))
                        }
                    }
                }

                if (includeLocation) {
                    src.location?.let { location ->
                        json.add(locationKey, gson.toJsonTree(location, LocationReadable::class.java))
                    }
                }

                if (includeWifiData) {
                    src.wifiData?.let { wifiData ->
                        json.add(wifiKey, gson.toJsonTree(wifiData, WifiData::class.java))
                    }
                }

                // Connection, call status, call type and the data subscription flag are written on
                // every call and have no include flag.
                json.addProperty(connectionKey, src.connection.value())

                if (includeScreenStatus) {
                    json.addProperty(screenKey, src.screenState.value())
                }

                if (includeMobility) {
                    // mobilityKey is a var, so this property name can change between calls.
                    json.addProperty(mobilityKey, src.mobility.value())
                }

                json.addProperty(callStatusKey, src.callStatus.value())
                json.addProperty(callTypeKey, src.callType.value())

                json.addProperty(isDataSubscriptionKey, src.isDataSubscription)

                if (includeDataConnectivity) {
                    // Unknown connectivity is omitted. On reading, a missing key becomes
                    // DataConnectivity.Unknown, so reading it back yields Unknown again.
                    src.dataConnectivity.also { dataConnectivityInfo ->
                        if (!dataConnectivityInfo.isUnknown()) {
                            json.add(dataConnectivityKey, gson.toJsonTree(dataConnectivityInfo, DataConnectivity::class.java))
                        }
                    }
                }

                // This flag is a val and is fixed at construction, unlike the other include flags.
                if (includeDeviceInfo) {
                    src.deviceSnapshot.also { deviceSnapshot ->
                        if (!deviceSnapshot.isEmpty()) {
                            json.add(deviceKey, gson.toJsonTree(deviceSnapshot, DeviceSnapshot::class.java))
                        }
                    }
                }

                if (includeServiceState) {
                    src.serviceState.also { serviceStateInfo ->
                        if (!serviceStateInfo.isUnknown()) {
                            json.add(serviceStateKey, gson.toJsonTree(serviceStateInfo, ServiceStateInfo::class.java))
                        }
                    }
                }

                if (includeProcessInfo) {
                    src.processStatusInfo.also { processStatus ->
                        if (!processStatus.isUnknown()) {
                            json.add(processStatusKey, gson.toJsonTree(processStatus, ProcessStatusInfo::class.java))
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by every serializer instance and by JsonKpiEvent.
     */
    companion object {
        private val datableSerializer = DatableKpiSerializer()
        /**
         * TypeToken captures the full generic list type, which a plain class literal cannot
         * express under erasure.
         */
        private val cellListType = object : TypeToken<List<Cell<CellIdentity2, CellSignalStrength2>>>() {}.type
        /**
         * Built on first access and reused afterward. GsonFactory receives the model classes that
         * appear as nested values in this file.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    LocationReadable::class.java,
                    Cell::class.java,
                    WifiData::class.java,
                    DataConnectivity::class.java,
                    DeviceSnapshot::class.java,
                    ServiceStateInfo::class.java,
                    ProcessStatusInfo::class.java
                )
            )
        }
    }

    /**
     * Parses each value once at construction from fixed key names, which match the serializer's
     * default keys.
     */
    class JsonKpiEvent(json: JsonObject) : KpiEvent {

        /**
         * A missing timestamp gives 0.
         */
        private val timestamp: Long = json["timestamp"]?.asLong ?: 0
        private val timezone: String = json["timezone"]?.asString ?: ""
        override val date: WeplanDate = WeplanDate(timestamp, timezone)

        /**
         * An absent trigger falls back to the trigger of KpiEvent.Default.
         */
        override val trigger: TriggerType = json["eventTrigger"]?.asString?.let { TriggerType.get(it) } ?: KpiEvent.Default.trigger
        override val location: LocationReadable? = json["location"]?.asJsonObject?.let { jsonObject ->
            gson.fromJson(jsonObject, LocationReadable::class.java)
        }

        /**
         * Gson returns the raw Cell class here, so the result is cast unchecked to the generic
         * Cell type.
         */
        private val primaryCell: Cell<CellIdentity2, CellSignalStrength2>? = json["cellData"]?.asJsonObject?.let { jsonObject ->
            gson.fromJson(jsonObject, Cell::class.java) as Cell<CellIdentity2, CellSignalStrength2>
        }

        private val fallbackCell: Cell<CellIdentity2, CellSignalStrength2>? = json["cellFallback"]?.asJsonObject?.let { jsonObject ->
            gson.fromJson(jsonObject, Cell::class.java) as Cell<CellIdentity2, CellSignalStrength2>
        }

        private val secondaryCells: List<Cell<CellIdentity2, CellSignalStrength2>> = json["secondaryCellDataList"]?.asJsonArray?.let { jsonArray ->
            gson.fromJson<List<Cell<CellIdentity2, CellSignalStrength2>>>(jsonArray, cellListType)
        } ?: emptyList()

        /**
         * Recomputed on each access, returning a new object every time. It is null when no
         * cellData key was present, and in that case the parsed fallback and secondary cells are
         * not exposed.
         */
        override val cellEnvironment: CellEnvironment?
            get() = primaryCell?.let {
                object : CellEnvironment {

                    override val primaryCell: Cell<CellIdentity2, CellSignalStrength2> = it

                    override val primaryFallbackCell: Cell<CellIdentity2, CellSignalStrength2>? = fallbackCell

                    override val secondaryCellList: List<Cell<CellIdentity2, CellSignalStrength2>> = secondaryCells

                    /**
                     * Neighbour cells are never written by serialize, so this list is always
                     * empty.
                     */
                    override val neighbourCellList: List<Cell<CellIdentity2, CellSignalStrength2>> = emptyList()
                }
            }


        override val wifiData: WifiData? = json["wifiData"]?.asJsonObject?.let { jsonObject ->
            gson.fromJson(jsonObject, WifiData::class.java)
        }
        /**
         * Example: {"connectionType": 3} passes 3 to ConnectionType2.get, and an absent key gives
         * ConnectionType2.UNKNOWN. A value that cannot be read as an int makes asInt throw.
         */
        override val connection: ConnectionType2 = json["connectionType"]?.asInt?.let { ConnectionType2.get(it) } ?: ConnectionType2.UNKNOWN
        override val dataConnectivity: DataConnectivity = json["dataConnectivity"]?.asJsonObject?.let { jsonObject ->
            gson.fromJson(jsonObject, DataConnectivity::class.java)
        } ?: DataConnectivity.Unknown
        override val deviceSnapshot: DeviceSnapshot = json["device"]?.asJsonObject?.let { jsonObject ->
            gson.fromJson(jsonObject, DeviceSnapshot::class.java)
        } ?: DeviceSnapshot.Empty
        override val serviceState: ServiceStateInfo = json["serviceState"]?.asJsonObject?.let { jsonObject ->
            gson.fromJson(jsonObject, ServiceStateInfo::class.java)
        } ?: ServiceStateInfo.Unknown
        /**
         * Not read from the JSON, so it is always Unknown after deserializing.
         */
        override val simConnectionStatus: SimConnectionStatus = SimConnectionStatus.Unknown
        override val screenState: ScreenStatus = json["screenStatus"]?.asInt?.let { ScreenStatus.get(it) } ?: ScreenStatus.UNKNOWN
        override val mobility: MobilityStatus = json["mobility"]?.asInt?.let { MobilityStatus.get(it) } ?: MobilityStatus.UNKNOWN
        override val callStatus: CallStatus = json["callStatus"]?.asInt?.let { CallStatus.get(it) } ?: CallStatus.Unknown
        override val callType: CallType = json["callType"]?.asInt?.let { CallType.get(it) } ?: CallType.None
        override val processStatusInfo: ProcessStatusInfo = json["processInfo"]?.asJsonObject?.let { jsonObject ->
            gson.fromJson(jsonObject, ProcessStatusInfo::class.java)
        } ?: ProcessStatusInfo.Unknown

        /**
         * A missing key reads as false.
         */
        private val dataSubscription: Boolean = json["isDataSubscription"]?.asBoolean ?: false
        override val isDataSubscription: Boolean
            get() = dataSubscription

    }
}
