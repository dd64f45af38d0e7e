// Stand-in for the MobileFuse SDK (not served): settings kept as set.
package com.mobilefuse.sdk;

public class MobileFuseSettings {
    private static String sdkAdapterName, sdkAdapterVersion;
    private static boolean testMode;
    public static void setSdkAdapter(String name, String version) { sdkAdapterName = name; sdkAdapterVersion = version; }
    public static void setTestMode(boolean enabled) { testMode = enabled; }
    public static boolean isTestMode() { return testMode; }
}
