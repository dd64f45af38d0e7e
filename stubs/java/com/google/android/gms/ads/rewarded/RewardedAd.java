// Stand-in for Google Mobile Ads (play-services-ads, not served): a rewarded ad that loads a test ad, or fails when a test asks.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;
    RewardedAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.postLoad(adUnitId, () -> callback.onAdLoaded(new RewardedAd()), callback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (fullScreenContentCallback != null) { fullScreenContentCallback.onAdShowedFullScreenContent(); fullScreenContentCallback.onAdImpression(); }
        listener.onUserEarnedReward(new RewardItem() {
            public String getType() { return "reward"; }
            public int getAmount() { return 1; }
        });
    }
}
