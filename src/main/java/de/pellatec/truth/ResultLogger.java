/*
 * Converts between GeoResult and a flat JSON object with the keys country, region, city,
 * postal_code, vpn_status and timestamp. toJson writes only the non-null fields plus the
 * timestamp. parseIpLocation reads the same keys back. It returns null when the text is not a JSON
 * object or when every location field is absent.
 */
package de.pellatec.truth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class ResultLogger {

  public static final JsonObject toJson(GeoResult result) {
    JsonObject json = new JsonObject();
    // Getter-to-key mapping as written: carrier name to country, network type to region, cell
    // identity to city, signal strength to vpn_status and SIM operator to postal_code.
    if (result.getCarrierName() != null) {
      json.addProperty("country", result.getCarrierName());
    }

    if (result.getNetworkType() != null) {
      json.addProperty("region", result.getNetworkType());
    }

    if (result.getCellIdentity() != null) {
      json.addProperty("city", result.getCellIdentity());
    }

    if (result.getSignalStrength() != null) {
      json.addProperty("vpn_status", result.getSignalStrength());
    }

    if (result.getSimOperator() != null) {
      json.addProperty("postal_code", result.getSimOperator());
    }

    // timestamp is always written, even when every other field is null.
    json.addProperty("timestamp", result.getTimestamp());
    return json;
  }

  public static final boolean isNotEmptyLocation(GeoResult result) {
    return !isEmptyLocation(result);
  }

  public static final boolean isEmptyLocation(GeoResult result) {
    // The timestamp is ignored here, so a result holding only a timestamp counts as empty.
    return result.getCarrierName() == null && result.getNetworkType() == null && result.getCellIdentity() == null && result.getSimOperator() == null && result.getSignalStrength() == null;
  }

  public static final GeoResult parseIpLocation(String json) {
    JsonObject obj = JsonUtils.parseJsonObject(json);
    if (obj == null) {
      return null;
    } else {
      String country = null;
      JsonElement element = JsonUtils.getNonNullMember(obj, "country");
      String region = null;
      // A missing key leaves its field null. A value of the wrong JSON type, such as non-numeric
      // text in vpn_status, makes the getAs call throw.
      country = (element != null) ? element.getAsString() : null;
      element = JsonUtils.getNonNullMember(obj, "region");
      region = (element != null) ? element.getAsString() : null;
      String city = null;
      element = JsonUtils.getNonNullMember(obj, "city");
      city = (element != null) ? element.getAsString() : null;
      String postal = null;
      element = JsonUtils.getNonNullMember(obj, "postal_code");
      postal = (element != null) ? element.getAsString() : null;
      Integer vpn = null;
      element = JsonUtils.getNonNullMember(obj, "vpn_status");
      vpn = (element != null) ? element.getAsInt() : null;
      Long timestamp = null;
      element = JsonUtils.getNonNullMember(obj, "timestamp");
      // Without a timestamp the current wall-clock time is used, so parsing the same text twice
      // can give different timestamps.
      timestamp = (element != null) ? element.getAsLong() : System.currentTimeMillis();
      GeoResult result = new GeoResult(country, region, city, postal, vpn, timestamp);
      // An object whose five location fields are all null is discarded, even if it carried a
      // timestamp.
      return isNotEmptyLocation(result) ? result : null;
    }
  }
}
