// Stand-in for Firebase Remote Config (not served): one value and where it came from.
package com.google.firebase.remoteconfig;

import java.util.Arrays;
import java.util.List;

public class FirebaseRemoteConfigValue {
    private static final List<String> TRUE_VALUES = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static final List<String> FALSE_VALUES = Arrays.asList("0", "false", "f", "no", "n", "off", "");

    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public String asString() {
        return value;
    }

    public long asLong() {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
        }
    }

    public double asDouble() {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return 0d;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
        }
    }

    public boolean asBoolean() {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return false;
        String v = value.trim().toLowerCase();
        if (TRUE_VALUES.contains(v)) return true;
        if (FALSE_VALUES.contains(v)) return false;
        throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
    }
}
