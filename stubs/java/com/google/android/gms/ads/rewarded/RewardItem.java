// Stand-in for Google Mobile Ads (play-services-ads, not served): a reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem { String getType(); int getAmount(); }
