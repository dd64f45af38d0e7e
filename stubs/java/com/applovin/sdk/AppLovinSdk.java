// Stand-in for the AppLovin SDK (served 13.1.0 needs androidx.browser, which is not served): no ad server; initialising keeps the configuration.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public interface SdkInitializationListener { void onSdkInitialized(Object configuration); }
    private static AppLovinSdk instance;
    private AppLovinSdkInitializationConfiguration configuration;
    public static synchronized AppLovinSdk getInstance(Context context) { if (instance == null) instance = new AppLovinSdk(); return instance; }
    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        configuration = config;
        if (listener != null) listener.onSdkInitialized(config);
    }
    public boolean isInitialized() { return configuration != null; }
}
