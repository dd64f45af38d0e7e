// Stand-in for Firebase Remote Config (firebase-config, not served): there is no config server here, so a fetch fails and the
// values read are the defaults the app set (from a map or from a defaults XML resource), else the static ones.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    public static final double DEFAULT_VALUE_FOR_DOUBLE = 0d;
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;
    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long fetchTimeMillis = -1;

    FirebaseRemoteConfig(Context context) { this.context = context; }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) { this.settings = settings; return Tasks.forResult(null); }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> e : values.entrySet()) defaults.put(e.getKey(), String.valueOf(e.getValue()));
        return Tasks.forResult(null);
    }

    /** Reads a defaults XML (defaultsMap / entry / key + value). */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser xml = context.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG) tag = xml.getName();
                else if (ev == XmlPullParser.TEXT && "key".equals(tag)) key = xml.getText();
                else if (ev == XmlPullParser.TEXT && "value".equals(tag)) value = xml.getText();
                else if (ev == XmlPullParser.END_TAG) {
                    if ("entry".equals(xml.getName()) && key != null) parsed.put(key, value == null ? "" : value);
                    if ("entry".equals(xml.getName())) { key = null; value = null; }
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

    /** No server: the fetch fails and nothing new is activated. */
    public Task<Boolean> fetchAndActivate() { return Tasks.forException(new FirebaseRemoteConfigException("No Remote Config server")); }
    public Task<Void> fetch() { return Tasks.forException(new FirebaseRemoteConfigException("No Remote Config server")); }
    public Task<Boolean> activate() { return Tasks.forResult(false); }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (activated.containsKey(key)) return value(activated.get(key), VALUE_SOURCE_REMOTE);
        if (defaults.containsKey(key)) return value(defaults.get(key), VALUE_SOURCE_DEFAULT);
        return value(DEFAULT_VALUE_FOR_STRING, VALUE_SOURCE_STATIC);
    }

    public String getString(String key) { return getValue(key).asString(); }
    public boolean getBoolean(String key) { return getValue(key).asBoolean(); }
    public long getLong(String key) { return getValue(key).asLong(); }
    public double getDouble(String key) { return getValue(key).asDouble(); }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String k : new TreeSet<>(defaults.keySet())) all.put(k, getValue(k));
        for (String k : activated.keySet()) all.put(k, getValue(k));
        return all;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo() {
            public long getFetchTimeMillis() { return fetchTimeMillis; }
            public FirebaseRemoteConfigSettings getConfigSettings() { return settings; }
        };
    }

    private static FirebaseRemoteConfigValue value(String raw, int source) {
        return new FirebaseRemoteConfigValue() {
            public String asString() { return raw; }
            public boolean asBoolean() {
                if (source == VALUE_SOURCE_STATIC) return DEFAULT_VALUE_FOR_BOOLEAN;
                if (TRUE.matcher(raw).matches()) return true;
                if (raw.matches("(?i)^(0|false|f|no|n|off|)$")) return false;
                throw new IllegalArgumentException("[Value: " + raw + "] cannot be interpreted as a boolean.");
            }
            public long asLong() {
                if (source == VALUE_SOURCE_STATIC) return DEFAULT_VALUE_FOR_LONG;
                try { return Long.parseLong(raw.trim()); } catch (NumberFormatException e) { throw new IllegalArgumentException("[Value: " + raw + "] cannot be converted to a long.", e); }
            }
            public double asDouble() {
                if (source == VALUE_SOURCE_STATIC) return DEFAULT_VALUE_FOR_DOUBLE;
                try { return Double.parseDouble(raw.trim()); } catch (NumberFormatException e) { throw new IllegalArgumentException("[Value: " + raw + "] cannot be converted to a double.", e); }
            }
            public int getSource() { return source; }
        };
    }
}
