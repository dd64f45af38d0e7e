// Stand-in for Google Mobile Ads (play-services-ads, not served): a mediated interstitial.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAd { void showAd(android.content.Context context); }
