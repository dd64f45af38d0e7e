// Stand-in for Google Mobile Ads (play-services-ads, not served): an app-open ad that loads a test ad, or fails when a test asks.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;

public class AppOpenAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    AppOpenAd(String adUnitId) { this.adUnitId = adUnitId; }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        MobileAds.postLoad(adUnitId, () -> callback.onAdLoaded(new AppOpenAd(adUnitId)), callback::onAdFailedToLoad);
    }

    public String getAdUnitId() { return adUnitId; }
    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    public void show(Activity activity) {
        FullScreenContentCallback cb = fullScreenContentCallback;
        if (shown) {
            if (cb != null) cb.onAdFailedToShowFullScreenContent(new com.google.android.gms.ads.AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            return;
        }
        shown = true;
        if (cb != null) { cb.onAdShowedFullScreenContent(); cb.onAdImpression(); }
    }

    /** What the user's closing of the ad does. */
    public void dismiss() { if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent(); }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {}
}
