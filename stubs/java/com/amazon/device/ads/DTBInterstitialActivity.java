// Stand-in for the Amazon Publisher Services SDK (not served): its full-screen ad activity, named in type checks.
package com.amazon.device.ads;

public class DTBInterstitialActivity extends android.app.Activity {}
