/*
 * Stores one network-devices snapshot as a database row, keeping each nested value as a JSON
 * string column. setCustomData takes a NetworkDevicesInfo and serializes its IP, Wi-Fi data,
 * location, connected devices, settings and SIM connection status into these columns. The getters
 * parse the columns again on every call and keep nothing cached. The syncable base type supplies
 * the rest of the row.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.ConnectedDevice
import com.zalrobex.weplansdk.LocationInfo
import com.zalrobex.weplansdk.NetworkDevicesInfo
import com.zalrobex.weplansdk.NetworkDevicesSettings
import com.zalrobex.weplansdk.NetworkDevicesSnapshot
import com.zalrobex.weplansdk.SimConnectionStatus
import com.zalrobex.weplansdk.WifiData
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "network_devices")
internal class NetworkDevicesEntity : SyncableEntity<NetworkDevicesInfo>(), NetworkDevicesSnapshot {

    /**
     * These are the column names used by the DatabaseField annotations below, so renaming a
     * constant changes which column its field maps to.
     */
    object Field {
        const val IP = "ip"
        const val WIFI_DATA = "wifi"
        const val LOCATION = "location"
        const val DEVICES = "devices"
        const val SETTINGS = "settings"
        const val DATA_SIM_CONNECTION_STATUS = "data_sim_connection_status"
    }

    @DatabaseField(columnName = Field.IP)
    private var ipAddress: String? = null

    @DatabaseField(columnName = Field.WIFI_DATA)
    private var wifiJson: String? = null

    @DatabaseField(columnName = Field.LOCATION)
    private var locationJson: String? = null

    @DatabaseField(columnName = Field.DEVICES)
    private var devices: String? = null

    @DatabaseField(columnName = Field.SETTINGS)
    private var settingsJson: String? = null

    @DatabaseField(columnName = Field.DATA_SIM_CONNECTION_STATUS)
    private var dataSimConnectionStatus: String? = null

    /**
     * The device list is rebuilt from the devices JSON on each call.
     */
    override fun getConnectedDeviceList(): List<ConnectedDevice> = ConnectedDevice.Companion.fromJsonList(devices)

    /**
     * A missing IP reads as an empty string rather than null.
     */
    override fun getIp(): String = ipAddress ?: ""

    override fun getLocation(): LocationInfo? = LocationInfo.Companion.fromJson(locationJson)

    /**
     * A null column gives null settings without calling the parser.
     */
    override fun getSettings(): NetworkDevicesSettings? = settingsJson?.let { NetworkDevicesSettings.Companion.fromJson(it) }

    /**
     * This falls back to Unknown when the column is null or parsing yields null, so callers never
     * get null.
     */
    override fun getSimConnectionStatus(): SimConnectionStatus =
        dataSimConnectionStatus?.let { SimConnectionStatus.Companion.fromJson(it) } ?: SimConnectionStatus.Unknown.instance

    /**
     * The nullable JSON goes straight to the parser, and a null result becomes Unknown.
     */
    override fun getWifiData(): WifiData = WifiData.Companion.fromJson(wifiJson) ?: WifiData.Unknown.instance

    /**
     * This delegates to the interface's shared default, which works from this object's getters.
     */
    override fun isGeoReferenced(): Boolean = NetworkDevicesSnapshot.Defaults.isGeoReferenced(this)
    /**
     * All six columns are overwritten. Location and settings become null when the source has none,
     * while Wi-Fi data and SIM status are always serialized, because their getters return non-null
     * objects.
     */
    override fun setCustomData(syncableInfo: NetworkDevicesInfo) {
        ipAddress = syncableInfo.getIp()
        wifiJson = syncableInfo.getWifiData().toJsonString()
        locationJson = syncableInfo.getLocation()?.toJsonString()
        devices = ConnectedDevice.Companion.listToJson(syncableInfo.getConnectedDeviceList())
        settingsJson = syncableInfo.getSettings()?.toJsonString()
        dataSimConnectionStatus = syncableInfo.getSimConnectionStatus().toJsonString()
    }

}
