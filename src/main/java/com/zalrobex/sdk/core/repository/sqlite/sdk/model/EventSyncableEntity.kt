/*
 * Stores the shared context of a KPI event as ORM columns and rebuilds that context when the
 * entity is read back. setCommonInfo flattens a snapshot: objects become JSON strings and enums
 * become their getValue codes. Values that are null or report isEmpty are written as null. The
 * read-side getters parse those columns again and return each type's Empty default or null when a
 * column is null. The entity itself implements KpiEvent, so a loaded row can be used wherever the
 * original event was.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.weplansdk.CallStatus
import com.zalrobex.weplansdk.CallType
import com.zalrobex.weplansdk.CellEnvironment
import com.zalrobex.weplansdk.CellIdentity2
import com.zalrobex.weplansdk.CellSignalStrength2
import com.zalrobex.weplansdk.ConnectionType2
import com.zalrobex.weplansdk.DataConnectivity
import com.zalrobex.weplansdk.DeviceSnapshot
import com.zalrobex.weplansdk.KpiEvent
import com.zalrobex.weplansdk.MobilityStatus
import com.zalrobex.weplansdk.ProcessStatusInfo
import com.zalrobex.weplansdk.ScreenStatus
import com.zalrobex.weplansdk.SerializationMethod
import com.zalrobex.weplansdk.ServiceStateInfo
import com.zalrobex.weplansdk.TriggerType
import com.zalrobex.weplansdk.WifiData
import com.j256.ormlite.field.DatabaseField

/**
 * Subclasses inherit every column below and add their own fields for the specific KPI.
 */
internal abstract class EventSyncableEntity<T: KpiEvent>: SyncableEntity<T>(), KpiEvent {

    /**
     * These strings are the actual column names in the table, so renaming one stops existing rows
     * from mapping onto the field.
     */
    internal object Field {
        const val DATA_SUBSCRIPTION = "data_subscription"
        const val CELL = "cell"
        const val CELL_FALLBACK = "cell_fallback"
        const val SECONDARY_CELLS = "secondary_cell_list"

        const val WIFI = "wifi"
        const val CONNECTION = "connection"
        const val DATA_CONNECTIVITY = "data_connectivity"
        const val DEVICE = "device"
        const val LOCATION = "location"
        const val PROCESS_INFO = "process_info"
        const val MOBILITY = "mobility"
        const val SCREEN = "screen"
        const val SERVICE_STATE = "service_state"
        const val CALL_TYPE = "call_type"
        const val CALL_STATUS = "call_status"
        const val TRIGGER = "trigger"
    }

    @DatabaseField(columnName = Field.CELL)
    private var cell: String? = null

    @DatabaseField(columnName = Field.CELL_FALLBACK)
    internal var cellFallback: String? = null

    @DatabaseField(columnName = Field.SECONDARY_CELLS)
    private var secondaryCells: String? = null

    @DatabaseField(columnName = Field.WIFI)
    private var wifi: String? = null

    /**
     * Until setCommonInfo runs, the column holds the integer code of ConnectionType2.UNKNOWN.
     */
    @DatabaseField(columnName = Field.CONNECTION)
    private var connection: Int = ConnectionType2.UNKNOWN.getValue()

    @DatabaseField(columnName = Field.DATA_CONNECTIVITY)
    private var dataConnectivity: String? = null

    @DatabaseField(columnName = Field.DEVICE)
    private var device: String? = null

    @DatabaseField(columnName = Field.LOCATION)
    private var location: String? = null

    @DatabaseField(columnName = Field.PROCESS_INFO)
    private var processStatusInfo: String? = null

    @DatabaseField(columnName = Field.SCREEN)
    private var screenState: Int = ScreenStatus.UNKNOWN.getValue()

    @DatabaseField(columnName = Field.MOBILITY)
    private var mobilityStatus: Int = MobilityStatus.UNKNOWN.getValue()

    @DatabaseField(columnName = Field.SERVICE_STATE)
    private var serviceState: String? = null

    @DatabaseField(columnName = Field.CALL_STATUS)
    private var callStatus: Int = CallStatus.Unknown.getValue()

    @DatabaseField(columnName = Field.CALL_TYPE)
    private var callType: Int = CallType.None.getValue()

    /**
     * Unlike the other enum columns, the trigger is stored as its string value rather than an
     * integer code.
     */
    @DatabaseField(columnName = Field.TRIGGER)
    private var trigger: String = TriggerType.Unknown.getValue()

    /**
     * Defaults to true when setCommonInfo has not been called.
     */
    @DatabaseField(columnName = Field.DATA_SUBSCRIPTION)
    private var dataSubscription: Boolean = true

    /**
     * This field has no DatabaseField annotation, so it is never persisted. An entity loaded from
     * the database reports Unknown until setSerializationMethod is called.
     */
    private var serializationMethod = SerializationMethod.Unknown

    /**
     * super runs first so the base entity records the subscription and shared fields before this
     * class overwrites its own columns. Calling it again replaces every column here, including
     * setting nullable ones back to null.
     */
    override fun setCommonInfo(subscriptionId: Int, syncableInfo: T) {
        super.setCommonInfo(subscriptionId, syncableInfo)
        location = syncableInfo.getLocation()?.toJsonString()
        cell = syncableInfo.getCellEnvironment()?.getPrimaryCell()?.toJson()
        cellFallback = syncableInfo.getCellEnvironment()?.getPrimaryFallbackCell()?.toJson()
        // Stays null when there is no cell environment. An empty secondary list is still passed to
        // Cell.toCellListJson.
        secondaryCells = syncableInfo.getCellEnvironment()?.getSecondaryCellList()?.let { Cell.toCellListJson(it) }
        connection = syncableInfo.getConnection().getValue()
        wifi = syncableInfo.getWifiData()?.takeUnless(WifiData::isEmpty)?.toJsonString()
        // An empty DataConnectivity is stored as null, and getDataConnectivity turns that null
        // back into DataConnectivity.Empty.
        dataConnectivity = syncableInfo.getDataConnectivity().takeUnless(DataConnectivity::isEmpty)?.toJsonString()
        device = syncableInfo.getDeviceSnapshot().takeUnless(DeviceSnapshot::isEmpty)?.toJsonString()
        serviceState = syncableInfo.getServiceState().takeUnless(ServiceStateInfo::isEmpty)?.toJsonString()
        processStatusInfo = syncableInfo.getProcessStatusInfo().takeUnless(ProcessStatusInfo::isEmpty)?.toJsonString()
        screenState = syncableInfo.getScreenState().getValue()
        mobilityStatus = syncableInfo.getMobility().getValue()
        callStatus = syncableInfo.getCallStatus().getValue()
        callType = syncableInfo.getCallType().getValue()
        trigger = syncableInfo.getTrigger().getValue()
        dataSubscription = syncableInfo.isDataSubscription()
    }

    private fun parseSecondaryCells(): List<Cell<CellIdentity2, CellSignalStrength2>> =
        Cell.fromCellListJson(secondaryCells)

    /**
     * Maps the stored integer code back to its enum. The code was produced by getValue in
     * setCommonInfo.
     */
    override fun getCallStatus(): CallStatus = CallStatus.getByName(callStatus)

    override fun getCallType(): CallType = CallType.getByName(callType)

    /**
     * Returns null whenever the primary cell column does not parse, even if fallback or secondary
     * cells were stored. The returned object reads cellFallback and secondaryCells each time it is
     * called, so changes to them show up in it.
     */
    override fun getCellEnvironment(): CellEnvironment? {
        val primaryCell = getCellSdk() ?: return null // Without Primary, Rest doesn't matter
        return object : CellEnvironment {
            override fun getPrimaryCell(): Cell<CellIdentity2, CellSignalStrength2> = primaryCell
            override fun getPrimaryFallbackCell(): Cell<CellIdentity2, CellSignalStrength2>? = Cell.toCell(cellFallback)
            override fun getSecondaryCellList(): List<Cell<CellIdentity2, CellSignalStrength2>> =
                parseSecondaryCells()

            /**
             * Neighbour cells are never written to any column, so a reloaded environment always
             * has an empty neighbour list.
             */
            override fun getNeighbourCellList(): List<Cell<CellIdentity2, CellSignalStrength2>> = emptyList()
        }
    }

    /**
     * Parses the primary cell JSON again on every call; no parsed value is kept.
     */
    override fun getCellSdk(): Cell<CellIdentity2, CellSignalStrength2>? = Cell.toCell(cell)

    override fun getConnection(): ConnectionType2 = ConnectionType2.getByName(connection)

    /**
     * A null column means an empty value was stored, so it maps to DataConnectivity.Empty rather
     * than null.
     */
    override fun getDataConnectivity(): DataConnectivity =
        dataConnectivity?.let { DataConnectivity.toDataConnectivity(it) } ?: DataConnectivity.Empty

    override fun getDeviceSnapshot(): DeviceSnapshot =
        device?.let { DeviceSnapshot.toDeviceSnapshot(it) } ?: DeviceSnapshot.Empty

    override fun getLocation(): LocationReadable? = LocationReadable.fromJsonString(location)

    override fun getMobility(): MobilityStatus = MobilityStatus.getByName(mobilityStatus)

    override fun getProcessStatusInfo(): ProcessStatusInfo =
        processStatusInfo?.let { ProcessStatusInfo.toProcessStatusInfo(it) } ?: ProcessStatusInfo.Empty

    override fun getScreenState(): ScreenStatus = ScreenStatus.getByName(screenState)

    override fun getSerializationMethod(): SerializationMethod = serializationMethod

    override fun getServiceState(): ServiceStateInfo =
        serviceState?.let { ServiceStateInfo.toServiceStateInfo(it) } ?: ServiceStateInfo.Empty

    override fun getTrigger(): TriggerType = TriggerType.getByName(trigger)

    /**
     * Unlike the other JSON-backed getters, this one passes the nullable column straight to the
     * parser and its result may be null.
     */
    override fun getWifiData(): WifiData? = WifiData.toWifiData(wifi)

    override fun isDataSubscription(): Boolean = dataSubscription

    /**
     * The value lives only in memory on this instance and is lost when the entity is reloaded.
     */
    override fun setSerializationMethod(serializationMethod: SerializationMethod) {
        this.serializationMethod = serializationMethod
    }

}
