// Stand-in for Firebase Remote Config (not served): in-app defaults and the last activated values, kept in memory.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** In-app default values (source DEFAULT until a fetched value of the same key is activated). */
    public synchronized void setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** Makes the values a fetch brought the active ones (source REMOTE); there is no server here. */
    public synchronized void activateFetched(Map<String, String> fetched) {
        activated.clear();
        activated.putAll(fetched);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (activated.containsKey(key)) {
            return new FirebaseRemoteConfigValue(activated.get(key), VALUE_SOURCE_REMOTE);
        }
        if (defaults.containsKey(key)) {
            return new FirebaseRemoteConfigValue(defaults.get(key), VALUE_SOURCE_DEFAULT);
        }
        return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }

    public boolean getBoolean(String key) {
        return getValue(key).asBoolean();
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Set<String> keys = new HashSet<>(defaults.keySet());
        keys.addAll(activated.keySet());
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : keys) {
            all.put(key, getValue(key));
        }
        return all;
    }
}
