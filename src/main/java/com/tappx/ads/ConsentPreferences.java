/*
 * Reads IAB consent signals from the default SharedPreferences: the TCF gdprApplies flag and TC
 * string, the GPP string and the US Privacy string. Each getter returns null when the value is
 * absent or stored with an unexpected type.
 */
package com.tappx.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConsentPreferences {
    private final SharedPreferences prefs;

    public ConsentPreferences(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public Boolean getGdprApplies() {
        // Null means the key is absent, which is distinct from false. Only a stored int of 1
        // counts as true, and a non-int value makes getInt throw, which is caught and returned as
        // null.
        if (!prefs.contains("IABTCF_gdprApplies")) return null;
        try {
            return 1 == prefs.getInt("IABTCF_gdprApplies", 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getTcString() {
        try {
            return prefs.getString("IABTCF_TCString", null);
        } catch (Exception e) {
            return null;
        }
    }

    public String getGppString() {
        try {
            return prefs.getString("IABGPP_GppString", null);
        } catch (Exception e) {
            return null;
        }
    }

    public String getUsPrivacyString() {
        try {
            return prefs.getString("IABUSPrivacy_String", null);
        } catch (Exception e) {
            return null;
        }
    }
}
