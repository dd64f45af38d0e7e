// Stand-in for the MobileFuse SDK (not served): privacy preferences.
package com.mobilefuse.sdk.privacy;

public class MobileFusePrivacyPreferences {
    private final boolean doNotTrack;
    MobileFusePrivacyPreferences(boolean dnt) { doNotTrack = dnt; }
    public boolean isDoNotTrack() { return doNotTrack; }
    public static class Builder {
        private boolean dnt;
        public Builder setDoNotTrack(boolean doNotTrack) { dnt = doNotTrack; return this; }
        public MobileFusePrivacyPreferences build() { return new MobileFusePrivacyPreferences(dnt); }
    }
}
