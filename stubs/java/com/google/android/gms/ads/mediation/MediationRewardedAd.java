// Stand-in for Google Mobile Ads (play-services-ads, not served): a mediated rewarded ad.
package com.google.android.gms.ads.mediation;

public interface MediationRewardedAd { void showAd(android.content.Context context); }
