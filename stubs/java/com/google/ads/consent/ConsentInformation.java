// Stand-in for the Google Mobile Ads Consent SDK (consent-library, not served): no consent server here: the location is known only through the debug geography (otherwise
// "unknown", which counts as inside the EEA); the status is kept in the app's shared preferences as set.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
    private static ConsentInformation instance;
    private final SharedPreferences prefs;
    private final List<String> testDevices = new ArrayList<>();
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation(context);
        return instance;
    }

    public ConsentStatus getConsentStatus() { return ConsentStatus.valueOf(prefs.getString("consent_status", ConsentStatus.UNKNOWN.name())); }
    public void setConsentStatus(ConsentStatus status) { prefs.edit().putString("consent_status", status.name()).apply(); }
    public DebugGeography getDebugGeography() { return debugGeography; }
    public void setDebugGeography(DebugGeography geography) { debugGeography = geography; }
    public void addTestDevice(String id) { testDevices.add(id); }
    public boolean isRequestLocationInEeaOrUnknown() { return debugGeography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA; }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (publisherIds == null || publisherIds.length == 0 || publisherIds[0] == null || publisherIds[0].isEmpty()) {
                listener.onFailedToUpdateConsentInfo("No publisher id");
            } else {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public void reset() { prefs.edit().clear().apply(); }
}
