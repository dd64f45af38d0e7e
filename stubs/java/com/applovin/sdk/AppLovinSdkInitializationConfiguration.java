// Stand-in for the AppLovin SDK (served 13.1.0 needs androidx.browser, which is not served): init configuration.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {
    private final String sdkKey, mediationProvider;
    AppLovinSdkInitializationConfiguration(String key, String provider) { sdkKey = key; mediationProvider = provider; }
    public String getSdkKey() { return sdkKey; }
    public String getMediationProvider() { return mediationProvider; }
    public static Builder builder(String sdkKey, Context context) { return new Builder(sdkKey); }
    public static class Builder {
        private final String key; private String provider;
        Builder(String key) { this.key = key; }
        public Builder setMediationProvider(String provider) { this.provider = provider; return this; }
        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(key, provider); }
    }
}
