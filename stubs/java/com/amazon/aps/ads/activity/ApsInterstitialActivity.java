// Stand-in for the Amazon Publisher Services SDK (not served): its full-screen ad activity, named in type checks.
package com.amazon.aps.ads.activity;

public class ApsInterstitialActivity extends android.app.Activity {}
