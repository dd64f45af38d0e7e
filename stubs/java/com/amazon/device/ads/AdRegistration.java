// Stand-in for the Amazon Publisher Services SDK (not served): keeps the registration settings and slot groups.
package com.amazon.device.ads;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class AdRegistration {
    private static AdRegistration instance;
    private static boolean logging, testing, geoLocation;
    private static DTBAdNetworkInfo networkInfo;
    private static final List<SlotGroup> slotGroups = new ArrayList<>();
    private final String appKey;
    private AdRegistration(String appKey) { this.appKey = appKey; }
    public static synchronized AdRegistration getInstance(String appKey, Context context) { if (instance == null || !instance.appKey.equals(appKey)) instance = new AdRegistration(appKey); return instance; }
    public static void enableLogging(boolean enable) { logging = enable; }
    public static void enableTesting(boolean enable) { testing = enable; }
    public static boolean isTestMode() { return testing; }
    public static void useGeoLocation(boolean enable) { geoLocation = enable; }
    public static void setAdNetworkInfo(DTBAdNetworkInfo info) { networkInfo = info; }
    public static synchronized void addSlotGroup(SlotGroup group) { slotGroups.add(group); }
    public static synchronized List<SlotGroup> getSlotGroups() { return new ArrayList<>(slotGroups); }
    public String getAppKey() { return appKey; }
}
