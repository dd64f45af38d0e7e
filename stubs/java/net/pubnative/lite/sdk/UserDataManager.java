// Stand-in for the HyBid (Verve) SDK (not served): keeps the consent the app sets.
package net.pubnative.lite.sdk;

public class UserDataManager {
    private Boolean consent;
    private String iabConsentString;
    public void grantConsent() { consent = true; }
    public void denyConsent() { consent = false; }
    public boolean canCollectData() { return Boolean.TRUE.equals(consent); }
    public void setIABGDPRConsentString(String s) { iabConsentString = s; }
    public String getIABGDPRConsentString() { return iabConsentString; }
    public void removeIABGDPRConsentString() { iabConsentString = null; }
}
