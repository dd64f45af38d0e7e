// Stand-in for Google User Messaging Platform (not served): request parameters.
package com.google.android.ump;

public class ConsentRequestParameters {
    private final boolean tagForUnderAgeOfConsent;
    private final ConsentDebugSettings debugSettings;
    ConsentRequestParameters(boolean tag, ConsentDebugSettings settings) { tagForUnderAgeOfConsent = tag; debugSettings = settings; }
    public boolean isTagForUnderAgeOfConsent() { return tagForUnderAgeOfConsent; }
    public ConsentDebugSettings getConsentDebugSettings() { return debugSettings; }

    public static class Builder {
        private boolean tag;
        private ConsentDebugSettings settings;
        public Builder setTagForUnderAgeOfConsent(boolean tag) { this.tag = tag; return this; }
        public Builder setConsentDebugSettings(ConsentDebugSettings settings) { this.settings = settings; return this; }
        public ConsentRequestParameters build() { return new ConsentRequestParameters(tag, settings); }
    }
}
