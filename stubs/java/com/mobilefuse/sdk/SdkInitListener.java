// Stand-in for the MobileFuse SDK (not served): init listener.
package com.mobilefuse.sdk;

public interface SdkInitListener { void onInitSuccess(); void onInitError(); }
