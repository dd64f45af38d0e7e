// Stand-in for Google Mobile Ads (play-services-ads, not served): loads a test ad, or fails when a test asks.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Test switch: when true every load fails with ERROR_CODE_NO_FILL. Only tests set it. */
    public static volatile boolean failLoads = false;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static float appVolume = 1f;
    private static boolean appMuted = false;
    private static boolean initialized = false;

    public static void initialize(Context context) { initialized = true; }
    public static boolean isInitialized() { return initialized; }
    public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }
    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }
    public static void setAppVolume(float volume) { appVolume = volume; }
    public static float getAppVolume() { return appVolume; }
    public static void setAppMuted(boolean muted) { appMuted = muted; }
    public static boolean isAppMuted() { return appMuted; }
    public static String getVersion() { return "0.0.0-standin"; }

    /** Runs a load on the main looper: the ad, or a NO_FILL / INVALID_REQUEST error. */
    public static void postLoad(String adUnitId, Runnable onLoaded, java.util.function.Consumer<LoadAdError> onFailed) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                onFailed.accept(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id", "com.google.android.gms.ads"));
            } else if (failLoads) {
                onFailed.accept(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill", "com.google.android.gms.ads"));
            } else {
                onLoaded.run();
            }
        });
    }
}
