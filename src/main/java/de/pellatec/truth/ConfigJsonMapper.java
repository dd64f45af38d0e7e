/*
 * Converts a GeoTruthConfig to and from a flat JSON object with twenty-two fixed keys. toJson
 * reads each getter and writes it under its wire key. fromJson parses a string, reads each key
 * back as a nullable boxed value and passes them all, in constructor order, to the GeoTruthConfig
 * constructor. The wire keys do not match the getter names. The key-to-getter pairing in toJson
 * must therefore stay in step with the key-to-constructor-position pairing in fromJson, or a round
 * trip will move values between fields.
 */
package de.pellatec.truth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class ConfigJsonMapper {
    /**
     * Every property is written, and each is boxed so that Gson picks the matching addProperty
     * overload. The wire keys must be used to read the output; for example, getPollIntervalMs is
     * stored under send_vpn_change_constraint, not under a name derived from the getter.
     */
    public static final JsonObject toJson(GeoTruthConfig settings) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("time_elapsed_interval", Long.valueOf(settings.getSessionTimeoutMs()));
        jsonObject.addProperty("fetch_settings_interval", Long.valueOf(settings.getRetryWindowMs()));
        jsonObject.addProperty("send_vpn_change_constraint", Long.valueOf(settings.getPollIntervalMs()));
        jsonObject.addProperty("send_location_change_constraint", Long.valueOf(settings.getWakeIntervalMs()));
        jsonObject.addProperty("send_time_elapsed_wifi_constraint", Long.valueOf(settings.getRequestTimeoutMs()));
        jsonObject.addProperty("send_time_elapsed_cell_constraint", Long.valueOf(settings.getBackoffMs()));
        jsonObject.addProperty("location_max_age", Long.valueOf(settings.getIdleDelayMs()));
        jsonObject.addProperty("lr_interval", Long.valueOf(settings.getReportIntervalMs()));
        // lr_priority and wifi_send_ratio are the only keys written as Integer, and fromJson reads
        // them back with getAsInt.
        jsonObject.addProperty("lr_priority", Integer.valueOf(settings.getMaxCount()));
        // The Float-valued keys are lr_smallest_displacement, loc_max_ha and gh_max_ha; fromJson
        // reads all three back with getAsFloat.
        jsonObject.addProperty("lr_smallest_displacement", Float.valueOf(settings.getDistanceThreshold()));
        jsonObject.addProperty("location_info_timeout", Long.valueOf(settings.getMaxBatchSize()));
        jsonObject.addProperty("last_downloaded_at", Long.valueOf(settings.getStartTimeMs()));
        // The two Boolean keys come from isEnabled and isDebugMode respectively, so the key named
        // is_enabled carries the isDebugMode value.
        jsonObject.addProperty("use_flp_and_alm", Boolean.valueOf(settings.isEnabled()));
        jsonObject.addProperty("last_known_location_info_max_age", Long.valueOf(settings.getJitterMs()));
        jsonObject.addProperty("is_enabled", Boolean.valueOf(settings.isDebugMode()));
        jsonObject.addProperty("gh_max_age", Long.valueOf(settings.getExpiryMs()));
        jsonObject.addProperty("gh_api_interval", Long.valueOf(settings.getStaleMs()));
        jsonObject.addProperty("loc_max_ha", Float.valueOf(settings.getMinDistance()));
        jsonObject.addProperty("gh_max_ha", Float.valueOf(settings.getAccuracyMeters()));
        jsonObject.addProperty("lr_fastest_interval", Long.valueOf(settings.getSyncIntervalMs()));
        jsonObject.addProperty("gh_table_max_bytes", Long.valueOf(settings.getMaxStorageBytes()));
        jsonObject.addProperty("wifi_send_ratio", Integer.valueOf(settings.getMaxEntries()));
        return jsonObject;
    }

    /**
     * Returns null when the text does not parse to a JSON object. Otherwise each of the twenty-two
     * keys becomes a boxed value, or null when the member is absent, and the constructor receives
     * all of them. A present value that cannot be read as the target type makes the Gson getAs
     * call throw instead of yielding null.
     */
    public static final GeoTruthConfig fromJson(String str) {
        JsonObject parseJsonObject = JsonUtils.parseJsonObject(str);
        if (parseJsonObject == null) {
            return null;
        }
        // Every key below follows the same pattern: only a present member is converted. For
        // example, {"lr_interval":5000} gives valueOf8 = 5000L and leaves the other twenty-one
        // values null.
        JsonElement nonNullMember = JsonUtils.getNonNullMember(parseJsonObject, "time_elapsed_interval");
        // Declared up front because the last key is assigned inside an if-statement instead of a
        // conditional expression; it stays null when wifi_send_ratio is missing.
        Integer valueOf22 = null;
        Long valueOf = nonNullMember != null ? Long.valueOf(nonNullMember.getAsLong()) : null;
        JsonElement nonNullMember2 = JsonUtils.getNonNullMember(parseJsonObject, "fetch_settings_interval");
        Long valueOf2 = nonNullMember2 != null ? Long.valueOf(nonNullMember2.getAsLong()) : null;
        JsonElement nonNullMember3 = JsonUtils.getNonNullMember(parseJsonObject, "send_vpn_change_constraint");
        Long valueOf3 = nonNullMember3 != null ? Long.valueOf(nonNullMember3.getAsLong()) : null;
        JsonElement nonNullMember4 = JsonUtils.getNonNullMember(parseJsonObject, "send_location_change_constraint");
        Long valueOf4 = nonNullMember4 != null ? Long.valueOf(nonNullMember4.getAsLong()) : null;
        JsonElement nonNullMember5 = JsonUtils.getNonNullMember(parseJsonObject, "send_time_elapsed_wifi_constraint");
        Long valueOf5 = nonNullMember5 != null ? Long.valueOf(nonNullMember5.getAsLong()) : null;
        JsonElement nonNullMember6 = JsonUtils.getNonNullMember(parseJsonObject, "send_time_elapsed_cell_constraint");
        Long valueOf6 = nonNullMember6 != null ? Long.valueOf(nonNullMember6.getAsLong()) : null;
        JsonElement nonNullMember7 = JsonUtils.getNonNullMember(parseJsonObject, "location_max_age");
        Long valueOf7 = nonNullMember7 != null ? Long.valueOf(nonNullMember7.getAsLong()) : null;
        JsonElement nonNullMember8 = JsonUtils.getNonNullMember(parseJsonObject, "lr_interval");
        Long valueOf8 = nonNullMember8 != null ? Long.valueOf(nonNullMember8.getAsLong()) : null;
        JsonElement nonNullMember9 = JsonUtils.getNonNullMember(parseJsonObject, "lr_priority");
        Integer valueOf9 = nonNullMember9 != null ? Integer.valueOf(nonNullMember9.getAsInt()) : null;
        JsonElement nonNullMember10 = JsonUtils.getNonNullMember(parseJsonObject, "lr_smallest_displacement");
        Float valueOf10 = nonNullMember10 != null ? Float.valueOf(nonNullMember10.getAsFloat()) : null;
        JsonElement nonNullMember11 = JsonUtils.getNonNullMember(parseJsonObject, "location_info_timeout");
        Long valueOf11 = nonNullMember11 != null ? Long.valueOf(nonNullMember11.getAsLong()) : null;
        JsonElement nonNullMember12 = JsonUtils.getNonNullMember(parseJsonObject, "last_downloaded_at");
        Long valueOf12 = nonNullMember12 != null ? Long.valueOf(nonNullMember12.getAsLong()) : null;
        JsonElement nonNullMember13 = JsonUtils.getNonNullMember(parseJsonObject, "use_flp_and_alm");
        Boolean valueOf13 = nonNullMember13 != null ? Boolean.valueOf(nonNullMember13.getAsBoolean()) : null;
        JsonElement nonNullMember14 = JsonUtils.getNonNullMember(parseJsonObject, "last_known_location_info_max_age");
        Long valueOf14 = nonNullMember14 != null ? Long.valueOf(nonNullMember14.getAsLong()) : null;
        JsonElement nonNullMember15 = JsonUtils.getNonNullMember(parseJsonObject, "is_enabled");
        Boolean valueOf15 = nonNullMember15 != null ? Boolean.valueOf(nonNullMember15.getAsBoolean()) : null;
        JsonElement nonNullMember16 = JsonUtils.getNonNullMember(parseJsonObject, "gh_max_age");
        Long valueOf16 = nonNullMember16 != null ? Long.valueOf(nonNullMember16.getAsLong()) : null;
        JsonElement nonNullMember17 = JsonUtils.getNonNullMember(parseJsonObject, "gh_api_interval");
        Long valueOf17 = nonNullMember17 != null ? Long.valueOf(nonNullMember17.getAsLong()) : null;
        JsonElement nonNullMember18 = JsonUtils.getNonNullMember(parseJsonObject, "loc_max_ha");
        Float valueOf18 = nonNullMember18 != null ? Float.valueOf(nonNullMember18.getAsFloat()) : null;
        JsonElement nonNullMember19 = JsonUtils.getNonNullMember(parseJsonObject, "gh_max_ha");
        Float valueOf19 = nonNullMember19 != null ? Float.valueOf(nonNullMember19.getAsFloat()) : null;
        JsonElement nonNullMember20 = JsonUtils.getNonNullMember(parseJsonObject, "lr_fastest_interval");
        Long valueOf20 = nonNullMember20 != null ? Long.valueOf(nonNullMember20.getAsLong()) : null;
        JsonElement nonNullMember21 = JsonUtils.getNonNullMember(parseJsonObject, "gh_table_max_bytes");
        Long valueOf21 = nonNullMember21 != null ? Long.valueOf(nonNullMember21.getAsLong()) : null;
        JsonElement nonNullMember22 = JsonUtils.getNonNullMember(parseJsonObject, "wifi_send_ratio");
        if (nonNullMember22 != null) {
            valueOf22 = Integer.valueOf(nonNullMember22.getAsInt());
        }
        // Argument position n carries the value read into valueOfn, so the ninth argument is
        // lr_priority as an Integer and the thirteenth is use_flp_and_alm as a Boolean. This order
        // must match the constructor's parameter order.
        return new GeoTruthConfig(valueOf, valueOf2, valueOf3, valueOf4, valueOf5, valueOf6, valueOf7, valueOf8, valueOf9, valueOf10, valueOf11, valueOf12, valueOf13, valueOf14, valueOf15, valueOf16, valueOf17, valueOf18, valueOf19, valueOf20, valueOf21, valueOf22);
    }
}
