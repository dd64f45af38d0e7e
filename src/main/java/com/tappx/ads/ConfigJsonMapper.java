/*
 * Converts AppConfig to and from JSON. The top level holds code, timeout and TTL, a settings
 * object with name and value, and an object that maps response-code keys such as cd_200 to a
 * per-code type with optional min/max limits. Field names come from StringCipher.decode at class
 * load. parseAppConfig and serialize mirror each other, including a TTL stored in minutes but held
 * in milliseconds, while keyToCode and codeToKey translate between the ResponseCode enum and its
 * string keys.
 */
package com.tappx.ads;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonMapper {
    private static final String codeKey = StringCipher.decode("6D6l50OM3bDKfKkAPcNRqg");
    private static final String timeoutKey = StringCipher.decode("4GQyr30wzDHWVd3cnQmdeQ");
    private static final String ttlKey = StringCipher.decode("4qcFChMrFvjoOVVbgvnYuw");
    private static final String settingsKey = StringCipher.decode("5uIfINZ+IIM0Kdc+D7mSvg");
    private static final String nameKey = StringCipher.decode("xALNIVbIbiG+9CaEKx7Wnw");
    private static final String valueKey = StringCipher.decode("jjJqT7m4lEXqU2hZponxzQ");
    private static final String codesKey = StringCipher.decode("orRCJJBC8lJBqFlGeae7bLapkHzQbOJlP+0vGj37mb0");

    private static final String typeKey = StringCipher.decode("A6LJLFVKL683j/hSP6tIng");
    private static final String limitsKey = StringCipher.decode("fdpyUWR13vKXdzBK67PyOQ");
    private static final String minKey = StringCipher.decode("0rcL7PMIrTJB4qKiump9jw");
    private static final String maxKey = StringCipher.decode("dUTyWy1vvXn2L9b8WMlFXA");

    /**
     * Equals 60000 ms and scales the TTL between stored minutes and in-memory milliseconds.
     */
    private static final long minuteMillis = TimeUnit.MINUTES.toMillis(1L);

    // Parsing

    public AppConfig parseAppConfig(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        AppConfig appConfig = new AppConfig();

        // Code, timeout, settings and the codes object are required; getInt, getJSONObject and
        // getString throw JSONException if any is missing, which fails the whole parse.
        appConfig.setCode(jsonObject.getInt(codeKey));
        appConfig.setTimeout(jsonObject.getInt(timeoutKey));
        // TTL is optional and defaults to zero; 5 stored minutes becomes 5 * 60000 = 300000 ms.
        appConfig.setTtl(minuteMillis * jsonObject.optLong(ttlKey, 0L));

        JSONObject settingsObject = jsonObject.getJSONObject(settingsKey);

        appConfig.setName(settingsObject.getString(nameKey));
        appConfig.setValue(settingsObject.getString(valueKey));

        JSONObject adsObject = jsonObject.getJSONObject(codesKey);

        Iterator<String> adKeyIterator = adsObject.keys();

        while (adKeyIterator.hasNext()) {
            String currentKey = adKeyIterator.next();

            ResponseCode responseCode = keyToCode(currentKey);

            // Unknown code keys are skipped rather than failing the parse.
            if (responseCode == null) continue;

            ResponseConfig responseConfig = parseAd(adsObject.getJSONObject(currentKey));

            // An entry whose own fields fail to parse is dropped too, because parseAd returns null
            // on JSONException.
            if (responseConfig == null) continue;

            // Each code key maps to a distinct ResponseCode, so no entry overwrites another.
            appConfig.getResponseConfigs().put(responseCode, responseConfig);
        }

        return appConfig;
    }

    private ResponseConfig parseAd(JSONObject adJson) {
        try {
            int type = adJson.getInt(typeKey);

            ResponseConfig.ResponseLimits limits = null;

            JSONObject limitsObject = adJson.optJSONObject(limitsKey);

            if (limitsObject != null) {
                int limitType = limitsObject.getInt(typeKey);
                // A missing min or max becomes -1, the marker that encodeAd uses to omit it on
                // output.
                int min = limitsObject.optInt(minKey, -1);
                int max = limitsObject.optInt(maxKey, -1);

                limits = new ResponseConfig.ResponseLimits(limitType, min, max);
            }

            return new ResponseConfig(type, limits);
        } catch (JSONException e) {
            return null;
        }
    }

    // Serializing

    public String serialize(AppConfig appConfig) {
        JSONObject appConfigJson = new JSONObject();

        try {
            appConfigJson.put(codeKey, appConfig.getCode());
            appConfigJson.put(timeoutKey, appConfig.getTimeout());
            // Integer division turns milliseconds back into whole minutes; 90000 ms is stored as
            // 1, so sub-minute remainders are lost.
            appConfigJson.put(ttlKey, appConfig.getTtl() / minuteMillis);

            JSONObject settingsObject = new JSONObject();

            settingsObject.put(nameKey, appConfig.getName());
            settingsObject.put(valueKey, appConfig.getValue());

            appConfigJson.put(settingsKey, settingsObject);

            JSONObject adsObject = new JSONObject();

            // Each entry becomes one key under the codes object, named by codeToKey, with its body
            // built by encodeAd.
            for (Map.Entry entry : (Set<Map.Entry>) appConfig.getResponseConfigs().entrySet()) {
                adsObject.put(codeToKey((ResponseCode) entry.getKey()), encodeAd((ResponseConfig) entry.getValue()));
            }

            appConfigJson.put(codesKey, adsObject);
        } catch (JSONException e) {
        }

        // A JSONException leaves the object partly filled, and whatever was added before it is
        // still returned as a string.
        return appConfigJson.toString();
    }

    private JSONObject encodeAd(ResponseConfig responseConfig) {
        JSONObject adJson = new JSONObject();

        try {
            adJson.put(typeKey, responseConfig.getType());

            ResponseConfig.ResponseLimits limits = responseConfig.getLimits();

            if (limits != null) {
                JSONObject limitsObject = new JSONObject();

                limitsObject.put(typeKey, limits.getType());

                // Negative bounds, including the -1 parse default, are left out, so a round trip
                // reproduces the absent keys.
                if (limits.getMin() >= 0) limitsObject.put(minKey, limits.getMin());
                if (limits.getMax() >= 0) limitsObject.put(maxKey, limits.getMax());

                adJson.put(limitsKey, limitsObject);
            }
        } catch (JSONException e) {
        }

        return adJson;
    }

    // Utils

    public String codeToKey(ResponseCode code) {
        // Inverse of keyToCode: each of the nine ResponseCode values has its own key, and OTHER
        // maps to cd_default.
        switch (code) {
            case HTTP_200:
                return "cd_200";
            case HTTP_204_NOFILL:
                return "cd_204";
            case HTTP_400:
                return "cd_400";
            case HTTP_408:
                return "cd_408";
            case HTTP_500:
                return "cd_500";
            case HTTP_502:
                return "cd_502";
            case HTTP_503:
                return "cd_503";
            case OTHER:
                return "cd_default";
            case CERTIFICATE_ERROR:
                return "cd_certificado";
            default:
                return null;
        }
    }

    public ResponseCode keyToCode(String key) {
        // Matching is exact and case-sensitive; any other key returns null, and parseAppConfig
        // then ignores it.
        switch (key) {
            case "cd_200":
                return ResponseCode.HTTP_200;
            case "cd_204":
                return ResponseCode.HTTP_204_NOFILL;
            case "cd_400":
                return ResponseCode.HTTP_400;
            case "cd_408":
                return ResponseCode.HTTP_408;
            case "cd_500":
                return ResponseCode.HTTP_500;
            case "cd_502":
                return ResponseCode.HTTP_502;
            case "cd_503":
                return ResponseCode.HTTP_503;
            case "cd_default":
                return ResponseCode.OTHER;
            case "cd_certificado":
                return ResponseCode.CERTIFICATE_ERROR;
            default:
                return null;
        }
    }
}
