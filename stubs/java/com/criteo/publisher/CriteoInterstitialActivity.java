// Stand-in for the Criteo SDK (not served): its full-screen ad activity, named in type checks.
package com.criteo.publisher;

public class CriteoInterstitialActivity extends android.app.Activity {}
