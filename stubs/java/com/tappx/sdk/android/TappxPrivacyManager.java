// Stand-in for the Tappx SDK (not served): keeps the privacy choices the app sets.
package com.tappx.sdk.android;

public class TappxPrivacyManager {
    private boolean autoDisclaimer = true;
    private Boolean personalInfoConsent;
    private String gdprConsent;
    public void setAutoPrivacyDisclaimerEnabled(boolean enabled) { autoDisclaimer = enabled; }
    public void grantPersonalInfoConsent() { personalInfoConsent = true; }
    public void denyPersonalInfoConsent() { personalInfoConsent = false; }
    public void setGDPRConsent(String consent) { gdprConsent = consent; }
    public Boolean getPersonalInfoConsent() { return personalInfoConsent; }
    public String getGDPRConsent() { return gdprConsent; }
}
