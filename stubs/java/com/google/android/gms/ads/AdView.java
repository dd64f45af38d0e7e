// Stand-in for Google Mobile Ads (play-services-ads, not served): a banner view that loads a test ad, or fails when a test asks.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private String adUnitId;
    private AdSize adSize;
    private OnPaidEventListener onPaidEventListener;
    private AdRequest lastRequest;
    private boolean destroyed;

    public AdView(Context context) { super(context); }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener listener) { adListener = listener; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String id) { adUnitId = id; }
    public AdSize getAdSize() { return adSize; }
    public void setAdSize(AdSize size) { adSize = size; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }
    public AdRequest getLastRequest() { return lastRequest; }
    public boolean isDestroyed() { return destroyed; }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        MobileAds.postLoad(adUnitId, () -> {
            if (destroyed) return;
            if (adListener != null) adListener.onAdLoaded();
        }, error -> {
            if (!destroyed && adListener != null) adListener.onAdFailedToLoad(error);
        });
    }

    public void destroy() { destroyed = true; }
}
