/*
 * Persists one AppConfig as JSON in SharedPreferences under a fixed key and keeps the last saved
 * one in memory. loadConfig prefers that cached object, then parses the stored string. It falls
 * back to an all-zero default with null name and value when nothing is stored or parsing fails.
 */
package com.tappx.ads;

import android.content.SharedPreferences;

public class ConfigStore {
    private final ConfigJsonMapper serializer;
    private final SharedPreferences prefs;
    private AppConfig cachedConfig = null;

    private AppConfig createDefault() {
        AppConfig appConfig = new AppConfig();

        appConfig.setCode(0);
        appConfig.setTimeout(0L);
        appConfig.setTtl(0L);
        appConfig.setName(null);
        appConfig.setValue(null);

        return appConfig;
    }

    public ConfigStore(SharedPreferences sharedPreferences, ConfigJsonMapper serializer) {
        prefs = sharedPreferences;
        this.serializer = serializer;
    }

    public void saveConfig(AppConfig appConfig) {
        cachedConfig = appConfig;
        // apply commits asynchronously; later loads return the in-memory cache set above without
        // reparsing.
        prefs.edit().putString("fmbsFqoQ9gayIMOwwSQk", serializer.serialize(appConfig)).apply();
    }

    public AppConfig loadConfig() {
        if (cachedConfig != null) return cachedConfig;

        String serializedConfig = prefs.getString("fmbsFqoQ9gayIMOwwSQk", null);
        if (serializedConfig != null) {
            try {
                return serializer.parseAppConfig(serializedConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return createDefault();
    }
}
