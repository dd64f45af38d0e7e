// Stand-in for the Vungle (Liftoff) SDK (not served): keeps the GDPR status.
package com.vungle.ads;

public class VunglePrivacySettings {
    private static Boolean optIn;
    private static String consentMessageVersion;
    public static void setGDPRStatus(boolean optedIn, String messageVersion) { optIn = optedIn; consentMessageVersion = messageVersion; }
    public static Boolean getGDPRStatus() { return optIn; }
}
