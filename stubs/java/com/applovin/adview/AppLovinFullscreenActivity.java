// Stand-in for the AppLovin SDK (served 13.1.0 needs androidx.browser, which is not served): its full-screen ad activity, named in type checks.
package com.applovin.adview;

public class AppLovinFullscreenActivity extends android.app.Activity {}
