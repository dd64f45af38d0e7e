package com.pelririx.Adaptor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garlano.external.iion.a_2;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Rewarded adapter. It is the load callback passed to RewardedAd.load and the MediationRewardedAd
 * returned on success. On dismissal, on a failure to show and on a load failure, it also
 * re-enables a view in the requesting activity.
 */
public class RewardedCustomEventLoader extends RewardedAdLoadCallback
        implements MediationRewardedAd {

    //the tag log
    private static final String TAG = "RewardedCustomEvent";

    //configuration that includes all the information for loading an ad
    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;

    //mechanism to inform Google when an ad has been loaded
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>mediationAdLoadCallback;

    //an interface used to listen for an event
    private MediationRewardedAdCallback rewardedAdCallback;

    //the rewarded ad
    private RewardedAd rewardedad;
    
    //the activity that requested the ad
    Activity activity;

    //the class constructor
    public RewardedCustomEventLoader(
            MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback
    ) {
        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    //function that loads ad
    public void loadAd() {

        //logging for testing
        Log.i(TAG, "Begin loading rewarded ad.");

        //use the server parameters passed from AdMob to fetch the ad
        String parameter = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");
        if (TextUtils.isEmpty(parameter)) {
            // Fails with a plain message and returns before activity is assigned, so activity
            // stays null on this path.
            mediationAdLoadCallback.onFailure("Ad unit id is empty");
            return;
        }
        // The configuration context must be an Activity. It is kept so the callbacks can re-enable
        // the view once the ad ends or fails.
        activity = ((Activity) mediationRewardedAdConfiguration.getContext());
        
        Log.d(TAG, "Received server parameter."); // log the server parameter to logcat.
        Log.d(TAG, parameter);

        //logging for debugging.
        Log.i(TAG, "Start fetching rewarded ad.");

        //create a request
        AdRequest request = new AdRequest.Builder().build();

        // This object receives the outcome through onAdLoaded or onAdFailedToLoad.
        RewardedAd.load(
                mediationRewardedAdConfiguration.getContext(),
                parameter,
                request,
                this);
    }

    //the method called when the rewarded ad has been loaded (callback)
    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedad) {
        Log.d(TAG, "Received the ad.");
        // Stored before the content callback is attached, because every handler below uses
        // rewardedAdCallback.
        rewardedAdCallback = mediationAdLoadCallback.onSuccess(this);
        this.rewardedad = rewardedad;
        this.rewardedad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                rewardedAdCallback.reportAdClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Closing is reported to mediation before the view is re-enabled.
                rewardedAdCallback.onAdClosed();
                //Enable the view again once the ad is dismissed
                activity.findViewById(a_2.a).setEnabled(true);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Toast.makeText(mediationRewardedAdConfiguration.getContext(),
                        "Failed to show interstitial: " + adError, Toast.LENGTH_LONG).show();

                Log.d(TAG, String.valueOf(adError));
                rewardedAdCallback.onAdFailedToShow(adError);

                //Enable the view again since the ad could not be shown
                activity.findViewById(a_2.a).setEnabled(true);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                //log for debugging on logcat
                Log.w("InterstitialCustomEvent", "Ad showed fullscreen content.");
                rewardedAdCallback.onAdOpened();
                // Opened, video start and impression are all reported at the moment the ad shows,
                // in this order.
                rewardedAdCallback.onVideoStart();
                rewardedAdCallback.reportAdImpression();
            }
        });
    }

    //the method called when the rewarded ad fails to load an ad (callback)
    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        //log the error to logcat
        Log.e(TAG, "Failed to fetch the rewarded ad.");
        // The LoadAdError details are not passed on; the mediation layer gets only this fixed
        // message.
        mediationAdLoadCallback.onFailure("Failed to fetch the rewarded ad.");
        //Enable the view again since no ad was loaded
        activity.findViewById(a_2.a).setEnabled(true);
    }

    //the method use to display the rewarded ad
    @Override
    public void showAd(Context context) {
        // This uses the context passed to showAd, not the one from load time. A non-Activity
        // context is reported as a failure to show.
        if (!(context instanceof Activity)) {
            rewardedAdCallback.onAdFailedToShow("The rewarded ad failed to show.");
            Log.d(TAG,"The rewarded ad failed to show.");
            return;
        }
        Activity a = (Activity) context;
        // If no ad has loaded, nothing is shown and no failure is reported.
        if(rewardedad != null){

            Log.d(TAG, String.valueOf(a));
            // Earning the reward is forwarded to mediation as onVideoComplete and onUserEarnedReward.
            rewardedad.show(a, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Toast.makeText(a,
                            String.format("User earned reward. Type: %s, amount: %d",
                                    rewardItem.getType(),
                                    rewardItem.getAmount()),
                            Toast.LENGTH_LONG).show();

                    //Log for debugging on logcat
                    Log.d(TAG, "User earned reward." + rewardItem.getType() + rewardItem.getAmount());
                    //User earned reward.
                    rewardedAdCallback.onVideoComplete();
                    rewardedAdCallback.onUserEarnedReward(rewardItem);
                    Log.d(TAG,"The rewarded ad was shown.");
                }
            });
        }
    }
}
