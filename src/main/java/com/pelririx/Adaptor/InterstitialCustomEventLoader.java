package com.pelririx.Adaptor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

/**
 * Interstitial adapter. It is the load callback passed to InterstitialAd.load, and also the
 * MediationInterstitialAd handed to the mediation SDK on success.
 */
public class InterstitialCustomEventLoader extends InterstitialAdLoadCallback implements
        MediationInterstitialAd {

    //The tag log
    private static final String TAG = "InterstitialCustomEvent";

    //configuration that includes all the information for loading an ad
    private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;

    //mechanism to inform Google when an ad has been loaded
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>mediationAdLoadCallback;

    //listen for an ad event
    private MediationInterstitialAdCallback interstitialAdCallback;

    //the interstitial ad
    private InterstitialAd interstitialad;

    //the class constructor
    public InterstitialCustomEventLoader(
            MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>mediationAdLoadCallback
    ) {
        this.mediationInterstitialAdConfiguration = mediationInterstitialAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    //the error reported when no ad unit id was received
    public static AdError createCustomEventNoAdIdError() {
        // Code 101 in domain "Custom Event" is what the mediation layer receives when the
        // "parameter" server value is missing or empty.
        return new AdError(101, "Ad unit id is empty", "Custom Event");
    }

    //the request to load an ad
    public AdRequest createAdRequest() {
        AdRequest request = new AdRequest.Builder().build();
        return request;
    }

    //function that loads an ad
    public void loadAd() {

        //logging test
        Log.i(TAG, "Begin loading interstitial ad.");

        //use the server parameters passed from AdMob to fetch the ad
        String parameter = this.mediationInterstitialAdConfiguration.getServerParameters().getString("parameter");
        // isEmpty covers both a missing key (null) and an empty string. In that case the load
        // fails and no network request is sent.
        if (TextUtils.isEmpty(parameter)) {
            mediationAdLoadCallback.onFailure(createCustomEventNoAdIdError());
            return;
        }
        Log.d(TAG, "Received server parameter." + parameter);//logging

        //logging for debugging
        Log.i(TAG, "start fetching interstitial ad.");

        //send the network request
        InterstitialAd.load(
                this.mediationInterstitialAdConfiguration.getContext(),
                parameter,
                createAdRequest(),
                this);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialad) {

        //log
        Log.w(TAG, "Received the interstitial ad.");
        this.interstitialad = interstitialad;

        // This must run before the content callback below is attached, because every handler there
        // calls interstitialAdCallback.
        interstitialAdCallback = mediationAdLoadCallback.onSuccess(this);

        // Full-screen events are forwarded to the mediation callback. A failure to show is also
        // toasted and logged here.
        this.interstitialad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAdCallback.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Toast.makeText(mediationInterstitialAdConfiguration.getContext(),
                        "Failed to show interstitial: " + adError, Toast.LENGTH_SHORT).show();
                //log the error to logcat
                Log.d(TAG, "Failed to show interstitial: " + adError);
                interstitialAdCallback.onAdFailedToShow(adError);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                //Log for debugging on logcat
                Log.w(TAG, "Ad showed fullscreen content.");
                // Opened is reported first, then the impression, both when the ad actually shows.
                interstitialAdCallback.onAdOpened();
                interstitialAdCallback.reportAdImpression();
            }
        });
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Log.e(TAG, "Failed to fetch the interstitial ad.");
        mediationAdLoadCallback.onFailure(loadAdError);
    }

    @Override
    public void showAd(@NonNull Context context) {
        Log.w("Custom event","The interstitial ad was shown.");
        if(interstitialad != null){
            // Uses the configuration context, which must be an Activity; the context argument is
            // not used. If no ad has loaded, nothing is shown and nothing is reported.
            interstitialad.show(((Activity)mediationInterstitialAdConfiguration.getContext()));
        }
    }
}
