// Stand-in for Google Mobile Ads (play-services-ads, not served): interstitial events.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
    void onAdFailedToShow(com.google.android.gms.ads.AdError adError);
}
