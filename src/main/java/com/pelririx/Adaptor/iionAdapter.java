/*
 * Connects a custom event to Google Mobile Ads mediation. Each load call builds a new loader for
 * that ad format from the mediation configuration and callback, then starts its load. The loader
 * later reports success or failure back through that callback. Initialization reports success at
 * once without using the context or configurations. Each loader field holds only the latest loader
 * of its format and is overwritten by the next request of that format.
 */
package com.pelririx.Adaptor;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

public class iionAdapter extends Adapter {

  private InitializationCompleteCallback initializationCallback;

  private InterstitialCustomEventLoader interstitialLoader;
  private RewardedCustomEventLoader rewardedLoader;

  BannerCustomEventLoader mediationEvent;

  /**
   * Success is reported immediately, so mediation treats the adapter as ready whatever
   * configurations are passed.
   */
  @Override
  public void initialize(
          @NonNull Context context,
          @NonNull InitializationCompleteCallback initializationCompleteCallback,
          @NonNull List<MediationConfiguration>mediationConfigurations
          ) {

    //report that the adapter is initialized
    initializationCompleteCallback.onInitializationSucceeded();
  }


  @NonNull
  @Override
  public VersionInfo getSDKVersionInfo() {
    return null;
  }

  @NonNull
  @Override
  public VersionInfo getVersionInfo() {
    return null;
  }

  /**
   * The loader is kept in a field so it stays reachable while the asynchronous banner request and
   * its listener callbacks are pending.
   */
  @Override
  public void loadBannerAd(@NonNull MediationBannerAdConfiguration banner, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
    mediationEvent = new BannerCustomEventLoader(banner,callback);
    Log.w("Custom event","Load Banner Ad");
    mediationEvent.loadAd();
  }

  /**
   * The loader reads the ad unit id from the "parameter" server value and fails through the
   * callback when it is empty, before any network request.
   */
  @Override
  public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration interstitialAdConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
    interstitialLoader = new InterstitialCustomEventLoader(interstitialAdConfiguration,callback);
    Log.w("Custom event","Load Banner Ad");
    interstitialLoader.loadAd();
  }

  /**
   * The loader casts the configuration's context to Activity, so rewarded requests need an
   * Activity context.
   */
  @Override
  public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration rewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
    rewardedLoader = new RewardedCustomEventLoader(rewardedAdConfiguration,callback);
    rewardedLoader.loadAd();
  }
}
