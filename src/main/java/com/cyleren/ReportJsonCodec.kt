/*
 * Converts ReportData to and from a JSONObject. toJson writes every report field under a fixed key
 * and leaves out nullable values that are absent. fromJson reads the shared fields through
 * parseCommonFields and then the report-specific keys. Required keys are read with the getX
 * accessors and optional keys through the opt helpers. The two methods share the key constants, so
 * a renamed key must change in both directions.
 */
package com.cyleren

import org.json.JSONObject

class ReportJsonCodec : JsonCodec() {
    /**
     * These keys form the wire format. The Wi-Fi keys are lowercase and the rest uppercase, and
     * stored reports only parse if the spelling stays exactly the same.
     */
    private companion object {
        const val APP_VRS_CODE = "APP_VRS_CODE"
        const val DC_VRS_CODE = "DC_VRS_CODE"
        const val DB_VRS_CODE = "DB_VRS_CODE"
        const val ANDROID_VRS = "ANDROID_VRS"
        const val ANDROID_SDK = "ANDROID_SDK"
        const val CLIENT_VRS_CODE = "CLIENT_VRS_CODE"
        const val COHORT_ID = "COHORT_ID"
        const val REPORT_CONFIG_REVISION = "REPORT_CONFIG_REVISION"
        const val REPORT_CONFIG_ID = "REPORT_CONFIG_ID"
        const val CONFIG_HASH = "CONFIG_HASH"
        const val CONNECTION_ID = "CONNECTION_ID"
        const val CONNECTION_START_TIME = "CONNECTION_START_TIME"
        const val WIFI_BSSID = "wifi_bssid"
        const val WIFI_SSID = "wifi_ssid"
        const val WIFI_RSSI = "wifi_rssi"
        const val WIFI_FREQUENCY = "wifi_frequency"
        const val WIFI_CAPABILITIES = "wifi_capabilities"
        const val WIFI_CHANNEL_WIDTH = "wifi_channel_width"
        const val WIFI_STANDARD = "wifi_standard"
        const val WIFI_INFORMATION_ELEMENTS = "wifi_information_elements"
        const val WIFI_SCAN_LOCATION = "wifi_scan_location"
    }

    /**
     * The input is cast unchecked, so any object other than ReportData throws ClassCastException.
     * The version, config, RSSI and frequency fields are always written, and the nullable ones
     * only when present.
     */
    override fun toJson(input: Any): Any? {
        val value = input as ReportData
        val json = JSONObject()
        json.put(APP_VRS_CODE, value.appVrsCode)
        json.put(DC_VRS_CODE, value.dcVrsCode)
        json.put(DB_VRS_CODE, value.dbVrsCode)
        json.put(ANDROID_VRS, value.androidVrs)
        json.put(ANDROID_SDK, value.androidSdk)
        json.put(CLIENT_VRS_CODE, value.clientVrsCode)
        json.put(COHORT_ID, value.cohortId)
        json.put(REPORT_CONFIG_REVISION, value.reportConfigRevision)
        json.put(REPORT_CONFIG_ID, value.reportConfigId)
        json.put(CONFIG_HASH, value.configHash)
        value.connectionId?.let { json.put(CONNECTION_ID, it) }
        value.connectionStartTime?.let { json.put(CONNECTION_START_TIME, it) }
        value.wifiBssid?.let { json.put(WIFI_BSSID, it) }
        value.wifiSsid?.let { json.put(WIFI_SSID, it) }
        json.put(WIFI_RSSI, value.wifiRssi)
        json.put(WIFI_FREQUENCY, value.wifiFrequency)
        value.wifiCapabilities?.let { json.put(WIFI_CAPABILITIES, it) }
        value.wifiChannelWidth?.let { json.put(WIFI_CHANNEL_WIDTH, it) }
        value.wifiStandard?.let { json.put(WIFI_STANDARD, it) }
        value.wifiInformationElements?.let { json.put(WIFI_INFORMATION_ELEMENTS, it) }
        // The scan location is stored as its serialized string. It is left out when the location
        // is null or serialize returns null.
        value.wifiScanLocation?.serialize()?.let { json.put(WIFI_SCAN_LOCATION, it) }
        return json
    }

    /**
     * A missing or mistyped required key makes the getX calls throw JSONException. The keys toJson
     * may omit are read through the opt helpers instead.
     */
    override fun fromJson(input: Any): Any? {
        val json = input as JSONObject
        val commonFields = parseCommonFields(json)
        // parseCommonFields reads the same JSONObject, so the shared fields must sit at the top
        // level next to the report-specific keys.
        return ReportData(
            startTime = commonFields.startTime,
            endTime = commonFields.endTime,
            sessionId = commonFields.sessionId,
            deviceName = commonFields.deviceName,
            deviceType = commonFields.deviceType,
            sampleCount = commonFields.sampleCount,
            appVrsCode = json.getString(APP_VRS_CODE),
            dcVrsCode = json.getString(DC_VRS_CODE),
            dbVrsCode = json.getInt(DB_VRS_CODE),
            androidVrs = json.getString(ANDROID_VRS),
            androidSdk = json.getInt(ANDROID_SDK),
            clientVrsCode = json.getLong(CLIENT_VRS_CODE),
            cohortId = json.getString(COHORT_ID),
            reportConfigRevision = json.getInt(REPORT_CONFIG_REVISION),
            reportConfigId = json.getInt(REPORT_CONFIG_ID),
            configHash = json.getString(CONFIG_HASH),
            connectionId = json.optStringOrNull(CONNECTION_ID),
            connectionStartTime = json.optLongOrNull(CONNECTION_START_TIME),
            wifiBssid = json.optStringOrNull(WIFI_BSSID),
            wifiSsid = json.optStringOrNull(WIFI_SSID),
            wifiRssi = json.getInt(WIFI_RSSI),
            wifiFrequency = json.getInt(WIFI_FREQUENCY),
            wifiCapabilities = json.optStringOrNull(WIFI_CAPABILITIES),
            wifiChannelWidth = json.optInteger(WIFI_CHANNEL_WIDTH),
            wifiStandard = json.optInteger(WIFI_STANDARD),
            wifiInformationElements = json.optStringOrNull(WIFI_INFORMATION_ELEMENTS),
            wifiScanLocation =
                WifiScanLocation.parse(json.optStringOrNull(WIFI_SCAN_LOCATION)),
        )
    }
}
