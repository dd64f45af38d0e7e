// Stand-in for the AppLovin SDK (served 13.1.0 needs androidx.browser, which is not served): keeps the consent flag.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;
    public static void setHasUserConsent(boolean consent, Context context) { hasUserConsent = consent; }
    public static boolean hasUserConsent(Context context) { return Boolean.TRUE.equals(hasUserConsent); }
    public static boolean isUserConsentSet(Context context) { return hasUserConsent != null; }
}
