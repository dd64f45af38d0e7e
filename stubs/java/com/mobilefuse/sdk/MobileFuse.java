// Stand-in for the MobileFuse SDK (not served): no ad server; init succeeds for a non-blank app key (posted to the main looper) and privacy preferences are kept.
package com.mobilefuse.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences;

public class MobileFuse {
    private static MobileFusePrivacyPreferences privacyPreferences;
    public static String getSdkVersion() { return "1.9.0"; }
    public static void init(Context context, String appKey, SdkInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appKey == null || appKey.trim().isEmpty()) listener.onInitError(); else listener.onInitSuccess();
        });
    }
    public static void setPrivacyPreferences(MobileFusePrivacyPreferences preferences) { privacyPreferences = preferences; }
    public static MobileFusePrivacyPreferences getPrivacyPreferences() { return privacyPreferences; }
}
