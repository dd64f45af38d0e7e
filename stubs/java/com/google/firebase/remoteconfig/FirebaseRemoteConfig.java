// Stand-in for Firebase Remote Config (not served): in-app defaults (a map or a defaults XML resource) and the last activated values, kept in memory; there is no config server, so a fetch fails.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** In-app default values (source DEFAULT until a fetched value of the same key is activated). */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** In-app defaults from a defaults XML resource (defaultsMap / entry / key + value) of the Firebase app's context. */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser xml = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG) tag = xml.getName();
                else if (ev == XmlPullParser.TEXT && "key".equals(tag)) key = xml.getText();
                else if (ev == XmlPullParser.TEXT && "value".equals(tag)) value = xml.getText();
                else if (ev == XmlPullParser.END_TAG) {
                    if ("entry".equals(xml.getName())) {
                        if (key != null) parsed.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        defaults.clear();
        defaults.putAll(parsed);
        return Tasks.forResult(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Makes the values a fetch brought the active ones (source REMOTE); there is no server here. */
    public synchronized void activateFetched(Map<String, String> fetched) {
        activated.clear();
        activated.putAll(fetched);
    }

    /** No server: the fetch fails and nothing new is activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new FirebaseRemoteConfigException("No Remote Config server"));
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

    public String getString(String key) {
        return getValue(key).asString();
    }

    public boolean getBoolean(String key) {
        return getValue(key).asBoolean();
    }

    public long getLong(String key) {
        return getValue(key).asLong();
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

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo() {
            public long getFetchTimeMillis() { return -1L; }
            public FirebaseRemoteConfigSettings getConfigSettings() { return settings; }
        };
    }
}
