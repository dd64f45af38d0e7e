package com.cyleren;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkJsonBuilder {

    /**
     * Adds or replaces the entry for the given network connection type in the network JSON.
     *
     * Example output:
     *
     * {
     *     "1": {
     *         "network_connection_type": 1,
     *         "public_ip": "203.0.113.4",
     *         "time": 123456789123,
     *         "nc_is_not_vpn": true
     *     }
     * }
     *
     * @param ncJson Existing network connection JSON
     * @param networkConnectionId Network connection type, also used as the entry key
     * @param publicIpAddress Public IP address
     * @param timestampSeconds Time stored with the entry
     * @param isNotVpn Whether the connection is not a VPN
     * @return Updated network connection JSON as string
     */
    public static String buildNetworkJson(
            String ncJson,
            int networkConnectionId,
            String publicIpAddress,
            long timestampSeconds,
            Boolean isNotVpn) {

        JSONObject ncData = new JSONObject();
        // ncJson must not be null. Empty or unparseable input starts from an empty object, and the
        // old text is dropped.
        if (!ncJson.isEmpty()) {
            try {
                ncData = new JSONObject(ncJson);
            } catch (JSONException e) {
                // Ignore
            }
        }

        JSONObject networkInfo = null;
        try {
            networkInfo = new JSONObject();
            networkInfo.putOpt("network_connection_type", networkConnectionId);
            networkInfo.putOpt("public_ip", publicIpAddress);
            networkInfo.putOpt("time", timestampSeconds);
            // putOpt skips null values, so a null publicIpAddress or isNotVpn leaves that key out.
            networkInfo.putOpt("nc_is_not_vpn", isNotVpn);
        } catch (JSONException e) {
            networkInfo = null;
        }

        // Add or overwrite network entry using its id
        try {
            // The key is the id as text, so 1 becomes "1", and other entries are kept. If
            // networkInfo is null, any existing entry stays as it was.
            ncData.putOpt(String.valueOf(networkConnectionId), networkInfo);
        } catch (JSONException e) {
            // Ignore
        }

        return ncData.toString();
    }
}
