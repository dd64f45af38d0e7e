/*
 * Adapts the newer interstitial API, where the static InterstitialAd.load hands a ready ad object
 * to a callback, to GoogleInterstitialLoader. load remembers the activity weakly and the listener;
 * the load callback stores the ad and reports loaded or failed. show attaches a
 * FullScreenContentCallback that turns dismissal, show failure, impression and click into listener
 * calls, then presents the ad on the remembered activity. Callers therefore need load, then
 * onInterstitialLoaded, then show; destroy drops both the ad and the listener.
 */
package com.tappx.internal.sdk.android.mediation.google;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class GoogleInsterstitialLoaderImpl implements GoogleInterstitialLoader {

    /**
     * Weak so that holding this loader does not keep a finished activity alive; it starts empty,
     * so show before load returns early.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private Listener mListener;
    private InterstitialAd mInterstitialAd;

    private static final boolean VERBOSE_MODE = false;

    /**
     * True only if the static load(Context, String, AdRequest, InterstitialAdLoadCallback) exists;
     * any throwable, including a missing class, leaves it false.
     */
    public static boolean hasValidDependencies() {
        boolean valid = false;
        try {

            Method method =
                    InterstitialAd.class.
                            getMethod("load", Context.class, String.class, com.google.android.gms.ads.AdRequest.class, com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback.class);

            if (method != null) {
                valid = true;
            }
        } catch (Throwable thr) {
        }
        return valid;
    }

    @Override
    public void destroy() {
        // With the ad gone, later show calls stop at the null check; with the listener gone,
        // callbacks still in flight are ignored.
        mInterstitialAd = null;
        mListener = null;
    }

    @Override
    public void load(Activity activity, String unit, final Listener listener) {
        activityRef = new WeakReference<>(activity);
        mListener = listener;
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, unit, adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    // The ad object only exists from this point; show depends on this field being
                    // set.
                    mInterstitialAd = interstitialAd;
                    if (mListener != null) {
                        mListener.onInterstitialLoaded(GoogleInsterstitialLoaderImpl.this);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    if (mListener != null) {
                        mListener.onInterstitialFailed(GoogleInsterstitialLoaderImpl.this);
                    }
                }

            });

        } catch (Throwable e) {
            // A failure thrown synchronously by the request is reported straight away, before any
            // SDK callback.
            listener.onInterstitialFailed(GoogleInsterstitialLoaderImpl.this);
        }
    }

    @Override
    public void show() {
        try {
            // If the activity has been collected since load, nothing is shown and no listener call
            // is made.
            Activity context = activityRef.get();
            if (context == null) {
                return;
            }
            if (mInterstitialAd == null) {
                return;
            }
            // Set at show time rather than load time, so each show call replaces the previous
            // content callback.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    if (mListener != null) {
                        mListener.onInterstitialDismissed(GoogleInsterstitialLoaderImpl.this);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    if (mListener != null) {
                        // A failure to present reuses onInterstitialFailed, so the listener
                        // receives the same call as for a failed load.
                        mListener.onInterstitialFailed(GoogleInsterstitialLoaderImpl.this);
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    // The impression, not onAdShowedFullScreenContent, is what reports the
                    // interstitial as shown.
                    if (mListener != null) {
                        mListener.onInterstitialShown(GoogleInsterstitialLoaderImpl.this);
                    }

                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (mListener != null) {
                        mListener.onInterstitialClicked(GoogleInsterstitialLoaderImpl.this);
                    }

                }

            });
            // The field is not cleared after showing, so a second show call passes the null checks
            // again with the same ad.
            mInterstitialAd.show(context);

        } catch (Throwable e) {
        }
    }
}
