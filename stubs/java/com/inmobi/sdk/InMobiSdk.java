// Stand-in for the InMobi SDK (not served): keeps the last GDPR consent object.
package com.inmobi.sdk;

import org.json.JSONObject;

public class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";
    public static final String IM_GDPR_CONSENT_GDPR_APPLIES = "gdpr";
    public static final String IM_GDPR_CONSENT_IAB = "gdpr_consent";
    private static JSONObject consent;
    public static void updateGDPRConsent(JSONObject consentObject) { consent = consentObject; }
    public static JSONObject getGDPRConsent() { return consent; }
}
