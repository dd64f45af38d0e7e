/*
 * Sends named analytics events and errors to SDKState, but only when the SDK configuration turns
 * analytics on. A single shared FirebaseAnalyticsEvents instance is exposed through the companion
 * object, along with the event names. Every push builds a Bundle holding the caller's tag and then
 * checks the sdkAnalyticEvent flag. The configuration and permission loggers send a total event
 * first and then the events chosen from the current state. Callers such as TooOldFilesEventSender
 * build an event name from a constant and go through analyticsEvents.
 */
package com.pelmelix.m2sdk.utils

import android.content.Context
import android.os.Bundle
import com.pelmelix.m2sdk.configuration.M2InternalConfiguration
import com.pelmelix.m2sdk.external.SDKState
import com.pelmelix.m2sdk.permissions.PermissionChecker

internal open class FirebaseAnalyticsEvents {
    companion object {
        /**
         * Read once, when the companion object is initialized. If no M2InternalConfiguration
         * instance exists yet, one is created and stored. The flag is null when m2Configuration is
         * null, and null turns all pushes off just as false does. Later changes to the
         * configuration are not seen here.
         */
        val sdkAnalyticEvent =
            (M2InternalConfiguration.instance ?: M2InternalConfiguration().let { config ->
                M2InternalConfiguration.instance = config
                return@let config
            }).m2Configuration?.sdkAnalyticEvent

        /**
         * Backing field for analyticsEvents, exposed to Java as a plain static field.
         */
        @JvmField
        var _instance: FirebaseAnalyticsEvents? = null

        // Shared instance, created on first access
        val analyticsEvents: FirebaseAnalyticsEvents?
            get() {
                // Creates the instance on first access, so the getter never returns null after
                // this check.
                if (_instance == null) {
                    _instance = FirebaseAnalyticsEvents()
                }
                return _instance
            }

        // Firebase Event Base Definitions
        const val NDT_TEST_TOTAL_SAVED = "ndt_test_total_saved"
        const val NDT_TEST_TOTAL_NOT_SAVED = "ndt_test_total_not_saved"
        const val NDT_TEST_USER_SAVED = "ndt_test_user_saved"
        const val NDT_TEST_AUTO_LATENCY_SAVED = "ndt_test_auto_latency_saved"
        const val NDT_TEST_AUTO_FULL_SAVED = "ndt_test_auto_full_saved"
        const val NDT_TEST_USER_NOT_SAVED = "ndt_test_user_not_saved"
        const val NDT_TEST_AUTO_LATENCY_NOT_SAVED = "ndt_test_auto_latency_not_saved"
        const val NDT_TEST_AUTO_FULL_NOT_SAVED = "ndt_test_auto_full_not_saved"
        const val NDT_TEST_TOTAL_FAILED = "ndt_test_total_failed"
        const val NDT_TEST_FAILED_USER = "ndt_test_failed_user"
        const val NDT_TEST_FAILED_AUTO_LATENCY = "ndt_test_failed_auto_latency"
        const val NDT_TEST_FAILED_AUTO_FULL = "ndt_test_failed_auto_full"
        const val NDT_TEST_SERVER_NULL = "ndt_test_server_null"
        const val NDT_TEST_CONNECTION_TYPE_ERROR = "ndt_test_connection_type_error"
        const val NDT_TEST_CONFIG_UPDATE_FAILED_30 = "ndt_test_config_update_failed_30"
        const val LOCATION_COLLECTION_RUNNING = "location_collection_running"
        const val NETWORK_COLLECTION_RUNNING = "network_collection_running"
        const val WIFI_COLLECTION_RUNNING = "wifi_collection_running"
        const val TRANSMIT_BUILD = "transmit_build"
        const val TRANSMIT_BUILD_ERROR = "transmit_build_error"
        const val TRANSMIT_BUILD_PACKETS_BUILT = "transmit_build_packets_built"
        const val TRANSMIT_BUILD_HAS_RECORDS = "transmit_build_has_records"
        const val TRANSMIT_SUBMIT_FILES_DELETED = "transmit_submit_files_deleted"
        const val TRANSMIT_SUBMIT_TRY_DELETE_FILES = "transmit_submit_try_delete_files"
        const val TRANSMIT_SUBMIT = "transmit_submit"
        const val TRANSMIT_TOO_OLD = "transmit_files_too_old"
        const val TRANSMIT_FILES_NOT_EMPTY = "transmit_files_not_empty"
        const val TRANSMIT_FILES_NOT_DELETED = "transmit_files_not_deleted"
        const val TRANSMIT_SUBMIT_FILE = "transmit_submit_file"
        const val TRANSMIT_SUBMIT_NOT_SUCCESS = "transmit_submit_not_success"
        const val TRANSMIT_SUBMIT_SUCCESS = "transmit_submit_success"
        const val TRANSMIT_SUBMIT_ERROR = "transmit_submit_error"
        const val TRANSMIT_SUBMIT_ERROR_NO_HOST = "transmit_submit_error_no_host"
        const val TRANSMIT_SUBMIT_ERROR_TIMEOUT = "transmit_submit_error_timeout"
        const val TRANSMIT_SUBMIT_DUPLICATE = "transmit_submit_duplicate"
        const val RTBF_EXECUTED = "rtbf_executed"
        const val RTBF_SERVER_REQUEST = "rtbf_server_request"
        const val RTBF_SERVER_REQUEST_NO_NEED = "rtbf_server_request_no_need"
        const val RTBF_LOCAL_WIPE = "rtbf_local_wipe"
        const val RTBF_SERVER_202 = "rtbf_server_202"
        const val RTBF_SERVER_202_NO_MATCH = "rtbf_server_202_no_match"
        const val RTBF_SERVER_400 = "rtbf_server_400"
        const val RTBF_SERVER_500 = "rtbf_server_500"
        const val RTBF_LOCAL_WIPE_ERROR = "rtbf_local_wipe_error"
        const val CONFIGURATION_TOTAL = "configuration_total"
        const val CONFIGURATION_SHARING_DISABLED = "configuration_sharing_disabled"
        const val CONFIGURATION_SHARING_ENABLED = "configuration_sharing_enabled"
        const val CONFIGURATION_TRANSMISSION_DISABLED =
            "configuration_transmission_disabled"
        const val CONFIGURATION_TRANSMISSION_ENABLED = "configuration_transmission_enabled"
        const val PERMISSIONS_TOTAL = "permissions_total"
        const val PERMISSIONS_LOCATION_READ_PHONE_ACCEPTED =
            "permissions_location_read_phone_accepted"
        const val PERMISSIONS_LOCATION_ONLY_ACCEPTED = "permissions_location_only_accepted"
        const val PERMISSIONS_READ_PHONE_ONLY_ACCEPTED = "permissions_read_phone_only_accepted"
        const val PERMISSIONS_LOCATION_READ_PHONE_DENIED =
            "permissions_location_read_phone_denied"

        /**
         * Prefixes that pushEventForAll puts in front of an event name.
         */
        const val FIREBASE_TAG_NDT = "ndt_"
        const val FIREBASE_TAG_MNSI = "mnsi_"
        const val FIREBASE_TAG_LOCATION = "location_"
        const val FIREBASE_TAG_WIFI = "wifi_"
        const val FIREBASE_TAG_NO_SIGNAL = "no_signal_"

        /**
         * Event names for entry-count buckets, in steps of 100 up to over 600.
         */
        const val TRANSMIT_ENTRY_UNDER_100 = "transmit_entry_under_100"
        const val TRANSMIT_ENTRY_OVER_100 = "transmit_entry_over_100"
        const val TRANSMIT_ENTRY_OVER_200 = "transmit_entry_over_200"
        const val TRANSMIT_ENTRY_OVER_300 = "transmit_entry_over_300"
        const val TRANSMIT_ENTRY_OVER_400 = "transmit_entry_over_400"
        const val TRANSMIT_ENTRY_OVER_500 = "transmit_entry_over_500"
        const val TRANSMIT_ENTRY_OVER_600 = "transmit_entry_over_600"
    }

    /**
     * Sends one event for each of four prefixes, all with the same tag. For example, event "x"
     * becomes "ndt_x", then "mnsi_x", then "no_signal_x", then "wifi_x". The location prefix is
     * not among them.
     */
    fun pushEventForAll(tag: String, event: String) {
        pushEvent(tag, "$FIREBASE_TAG_NDT$event")
        pushEvent(tag, "$FIREBASE_TAG_MNSI$event")
        pushEvent(tag, "$FIREBASE_TAG_NO_SIGNAL$event")
        pushEvent(tag, "$FIREBASE_TAG_WIFI$event")
    }

    /**
     * The tag goes into the Bundle under "firebase_tag_key". The event name is sent as the first
     * part of the pair.
     */
    fun pushEvent(tag: String, event: String) {
        val extras = Bundle().apply {
            putString("firebase_tag_key", tag)
        }
        // Compared with true because the flag is nullable; when it is false or null, the event is
        // dropped without a trace.
        if(sdkAnalyticEvent == true) {
            SDKState.instance.pushLogEvent(Pair(event, extras))
        }
    }

    /**
     * Passes the throwable to SDKState under the same analytics flag as pushEvent.
     */
    fun pushError(t: Throwable) {
        if(sdkAnalyticEvent == true) {
            SDKState.instance.pushError(t)
        }
    }

    /**
     * Sends exactly three events per call: the total, one sharing state and one transmission
     * state. They are all under "tag_transmit", and all are still subject to the analytics flag.
     */
    internal fun logConfiguration() {
        // Uses the same create-and-store fallback as sdkAnalyticEvent, so a configuration is
        // always available to read.
        val configuration = M2InternalConfiguration.instance ?: M2InternalConfiguration().let {
            M2InternalConfiguration.instance = it
            return@let it
        }
        pushEvent(
            "tag_transmit",
            CONFIGURATION_TOTAL
        )
        pushEvent(
            "tag_transmit",
            if (configuration.isCrowdSourceSharingOn)
                CONFIGURATION_SHARING_ENABLED
            else
                CONFIGURATION_SHARING_DISABLED
        )
        pushEvent(
            "tag_transmit",
            if (configuration.isTransmitting)
                CONFIGURATION_TRANSMISSION_ENABLED
            else
                CONFIGURATION_TRANSMISSION_DISABLED
        )
    }

    /**
     * Sends the total event, then exactly one of four permission events, chosen from the location
     * and read-phone permission checks.
     */
    internal fun logPermissions(context: Context) {
        val locationAccepted = PermissionChecker.hasLocationPermission(context)
        val phoneStateAccepted = PermissionChecker.hasReadPhonePermission(context)
        pushEvent(
            "tag_transmit",
            PERMISSIONS_TOTAL
        )
        // The branch order matters: both permissions are tested first, because otherwise a grant
        // of both would match the location-only branch. For example, location granted and phone
        // state denied gives "permissions_location_only_accepted".
        when {
            locationAccepted && phoneStateAccepted -> {
                pushEvent(
                    "tag_transmit",
                    PERMISSIONS_LOCATION_READ_PHONE_ACCEPTED
                )
            }

            locationAccepted -> {
                pushEvent(
                    "tag_transmit",
                    PERMISSIONS_LOCATION_ONLY_ACCEPTED
                )
            }

            phoneStateAccepted -> {
                pushEvent(
                    "tag_transmit",
                    PERMISSIONS_READ_PHONE_ONLY_ACCEPTED
                )
            }

            else -> {
                pushEvent(
                    "tag_transmit",
                    PERMISSIONS_LOCATION_READ_PHONE_DENIED
                )
            }
        }
    }
}
