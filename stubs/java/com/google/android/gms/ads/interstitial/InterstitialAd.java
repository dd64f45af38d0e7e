// Stand-in for Google Mobile Ads (play-services-ads, not served): an interstitial that loads a test ad, or fails when a test asks.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;
    /** The ad shown last, for a test to close (dismiss) or to report its paid event. */
    public static volatile InterstitialAd lastShown;

    InterstitialAd(String adUnitId) { this.adUnitId = adUnitId; }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.postLoad(adUnitId, () -> callback.onAdLoaded(new InterstitialAd(adUnitId)), callback::onAdFailedToLoad);
    }

    public String getAdUnitId() { return adUnitId; }
    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    /** Shows once: showed + impression now; a second show fails. dismiss() closes it. */
    public void show(Activity activity) {
        FullScreenContentCallback cb = fullScreenContentCallback;
        if (shown) {
            if (cb != null) cb.onAdFailedToShowFullScreenContent(new com.google.android.gms.ads.AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            return;
        }
        shown = true;
        lastShown = this;
        if (cb != null) { cb.onAdShowedFullScreenContent(); cb.onAdImpression(); }
    }

    /** What the user's closing of the ad does. */
    public void dismiss() { if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent(); }
}
