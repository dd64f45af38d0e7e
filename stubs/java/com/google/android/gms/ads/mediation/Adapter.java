// Stand-in for Google Mobile Ads (play-services-ads, not served): the mediation adapter contract that AdMob loads by class name.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import java.util.List;

public abstract class Adapter {
    public abstract void initialize(Context context, InitializationCompleteCallback callback, List<MediationConfiguration> configurations);
    public abstract VersionInfo getSDKVersionInfo();
    public abstract VersionInfo getVersionInfo();
    public void loadBannerAd(MediationBannerAdConfiguration configuration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        callback.onFailure(new com.google.android.gms.ads.AdError(7, getClass().getSimpleName() + " does not support banner ads.", "com.google.android.gms.ads"));
    }
    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        callback.onFailure(new com.google.android.gms.ads.AdError(7, getClass().getSimpleName() + " does not support interstitial ads.", "com.google.android.gms.ads"));
    }
    public void loadRewardedAd(MediationRewardedAdConfiguration configuration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        callback.onFailure(new com.google.android.gms.ads.AdError(7, getClass().getSimpleName() + " does not support rewarded ads.", "com.google.android.gms.ads"));
    }
}
