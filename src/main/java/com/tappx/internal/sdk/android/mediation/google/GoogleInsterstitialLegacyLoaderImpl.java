/*
 * Adapts the older Google Mobile Ads interstitial API to GoogleInterstitialLoader: an
 * InterstitialAd object is built for the activity, given the unit id and an AdListener, then asked
 * to load. The AdListener forwards click, close, load failure, load success and open events to the
 * stored listener, each passing this loader back. show only presents the ad once the SDK reports
 * it as loaded. destroy clears the listener and detaches the AdListener so that later SDK events
 * reach no one.
 */
package com.tappx.internal.sdk.android.mediation.google;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.lang.reflect.Method;

public class GoogleInsterstitialLegacyLoaderImpl implements GoogleInterstitialLoader {

    private Listener mListener;
    private InterstitialAd googleInterstitialAd;

    private static final boolean VERBOSE_MODE = false;

    /**
     * getMethod throws rather than returning null when loadAd(AdRequest) is absent, so a missing
     * method, or a missing class error from touching InterstitialAd, lands in the catch and leaves
     * the result false.
     */
    public static boolean hasValidDependencies() {
        boolean valid = false;
        try {
            Method method =
                    InterstitialAd.class.
                            getMethod("loadAd", com.google.android.gms.ads.AdRequest.class);
            if (method != null) {
                valid = true;
            }

        } catch (Throwable thr) {
        }
        return valid;
    }

    @Override
    public void destroy() {
        // Cleared first so that any callback still arriving hits the null checks in the AdListener
        // and is dropped.
        mListener = null;
        try {
            if (googleInterstitialAd != null) {
                googleInterstitialAd.setAdListener(null);
            }
            googleInterstitialAd = null;
        } catch (Throwable e) {
        }
    }

    @Override
    public void load(Activity activity, String unit, final Listener listener) {
        // Kept in the field so destroy can cut off later callbacks; the catch at the end of this
        // method uses the parameter instead.
        mListener = listener;
        try {
            googleInterstitialAd = new InterstitialAd(activity);
            googleInterstitialAd.setAdUnitId(unit);

            googleInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (mListener != null) {
                        mListener.onInterstitialClicked(GoogleInsterstitialLegacyLoaderImpl.this);
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (mListener != null) {
                        mListener.onInterstitialDismissed(GoogleInsterstitialLegacyLoaderImpl.this);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    if (mListener != null) {
                        mListener.onInterstitialFailed(GoogleInsterstitialLegacyLoaderImpl.this);
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (mListener != null) {
                        mListener.onInterstitialLoaded(GoogleInsterstitialLegacyLoaderImpl.this);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (mListener != null) {
                        mListener.onInterstitialShown(GoogleInsterstitialLegacyLoaderImpl.this);
                    }
                }

            });

            // Create Ad Request.
            AdRequest ar = new AdRequest.Builder().build();

            // Load ad.
            googleInterstitialAd.loadAd(ar);
        } catch (Throwable e) {
            // Anything thrown while building the ad or starting the request, such as a missing SDK
            // class, is reported at once as a load failure.
            listener.onInterstitialFailed(GoogleInsterstitialLegacyLoaderImpl.this);
        }
    }

    @Override
    public void show() {
        try {
            // A call made before onAdLoaded fires, or after destroy has nulled the ad, returns
            // without showing anything.
            if (googleInterstitialAd == null || !googleInterstitialAd.isLoaded()) {
                return;
            }
            googleInterstitialAd.show();
        } catch (Throwable e) {
        }
    }
}
