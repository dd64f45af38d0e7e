/*
 * Loads and shows a rewarded ad through the static RewardedAd.load API behind
 * GoogleRewardedLoader. load keeps the activity weakly and the listener; the load callback stores
 * the ad and reports loaded or load failed. show attaches a FullScreenContentCallback for close,
 * playback failure, start and click, and passes a reward listener whose single event becomes
 * onRewardedVideoCompleted. The expected order is load, then onRewardedLoaded, then show; destroy
 * drops the ad and listener so later events go nowhere.
 */
package com.tappx.internal.sdk.android.mediation.google;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class GoogleRewardedLoaderImpl implements GoogleRewardedLoader {

    /**
     * Weak so a destroyed activity can be collected; the initial empty reference makes show before
     * load a no-op.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private Listener mListener;
    private RewardedAd rewardedAd;

    private static final boolean VERBOSE_MODE = false;

    /**
     * Reflection probe for the static load(Context, String, AdRequest, RewardedAdLoadCallback);
     * any throwable, such as a missing SDK class, yields false.
     */
    public static boolean hasValidDependencies() {
        boolean valid = false;
        try {
            Method method =
                    RewardedAd.class.
                            getMethod("load", Context.class, String.class, com.google.android.gms.ads.AdRequest.class, com.google.android.gms.ads.rewarded.RewardedAdLoadCallback.class);

            if (method != null) {
                valid = true;
            }

        } catch (Throwable thr) {
        }
        return valid;
    }

    @Override
    public void destroy() {
        // Nulling the ad makes show return early; nulling the listener silences callbacks that
        // still arrive.
        rewardedAd = null;
        mListener = null;
    }

    @Override
    public void load(Activity activity, String unit, final Listener listener) {
        activityRef = new WeakReference<>(activity);
        mListener = listener;
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(activity, unit, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    super.onAdLoaded(ad);
                    // Stored before notifying, so a listener that calls show from onRewardedLoaded
                    // finds the ad ready.
                    rewardedAd = ad;
                    if (mListener != null) {
                        mListener.onRewardedLoaded(GoogleRewardedLoaderImpl.this);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    if (mListener != null) {
                        mListener.onRewardedLoadFailed(GoogleRewardedLoaderImpl.this);
                    }
                }

            });

        } catch (Throwable e) {
            // Exceptions thrown while starting the request are reported synchronously as a load
            // failure.
            listener.onRewardedLoadFailed(GoogleRewardedLoaderImpl.this);
        }
    }

    @Override
    public void show() {
        // These checks sit outside the try, unlike the interstitial version; a collected activity
        // or missing ad returns silently either way.
        Activity context = activityRef.get();
        if (context == null) {
            return;
        }
        if (rewardedAd == null) {
            return;
        }
        try {

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    if (mListener != null) {
                        mListener.onRewardedVideoClosed(GoogleRewardedLoaderImpl.this);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    if (mListener != null) {
                        // A failure to present is reported as a playback failure, kept distinct
                        // from onRewardedLoadFailed.
                        mListener.onRewardedVideoPlaybackFailed(GoogleRewardedLoaderImpl.this);
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (mListener != null) {
                        // The impression is treated as the start of the video.
                        mListener.onRewardedVideoStart(GoogleRewardedLoaderImpl.this);
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (mListener != null) {
                        mListener.onRewardedVideoClicked(GoogleRewardedLoaderImpl.this);
                    }

                }

            });
            // The reward listener goes to show itself; the RewardItem's type and amount are
            // ignored and only the fact of earning is forwarded.
            rewardedAd.show(context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (mListener != null) {
                        mListener.onRewardedVideoCompleted(GoogleRewardedLoaderImpl.this);
                    }
                }
            });
        } catch (Throwable e) {
        }
    }
}
