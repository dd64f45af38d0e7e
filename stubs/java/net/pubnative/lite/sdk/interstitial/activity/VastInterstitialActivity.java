// Stand-in for the HyBid (Verve) SDK (not served): its full-screen ad activity, named in type checks.
package net.pubnative.lite.sdk.interstitial.activity;

public class VastInterstitialActivity extends android.app.Activity {}
