// Stand-in for Google Mobile Ads (play-services-ads, not served): rewarded events.
package com.google.android.gms.ads.mediation;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onAdFailedToShow(com.google.android.gms.ads.AdError adError);
    @Deprecated void onAdFailedToShow(String error);
    void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem);
    void onVideoStart();
    void onVideoComplete();
}
