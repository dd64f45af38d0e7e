// Stand-in for the Unity Ads SDK (not served): metadata entries, stored on commit.
package com.unity3d.ads.metadata;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> entries = new HashMap<>();
    public MetaData(Context context) {}
    public boolean set(String key, Object value) { entries.put(key, value); return true; }
    public synchronized void commit() { synchronized (committed) { committed.putAll(entries); } }
    public static Object getCommitted(String key) { synchronized (committed) { return committed.get(key); } }
}
