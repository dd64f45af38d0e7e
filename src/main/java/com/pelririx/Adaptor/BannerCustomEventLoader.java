package com.pelririx.Adaptor;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

/**
 * Banner adapter that wraps a Google AdView. It is its own AdListener, so load results from that
 * view come back here and are forwarded to the mediation load callback.
 */
public class BannerCustomEventLoader extends AdListener implements MediationBannerAd {

  //configuration that includes all the information for loading an ad
  private final MediationBannerAdConfiguration mediationBannerAdConfiguration;

  //mechanism to inform Google when an ad has been loaded with an adapter
  private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>mediationAdLoadCallback;

  /**
   * Set only in onAdLoaded from the value onSuccess returns; null until a load succeeds.
   */
  private MediationBannerAdCallback bannerAdCallback;

  //an ad view that displays a banner
  private AdView adView;

  //the class constructor
  public BannerCustomEventLoader(
          @NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
          @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>mediationAdLoadCallback
  ) {
    this.mediationBannerAdConfiguration = mediationBannerAdConfiguration;
    this.mediationAdLoadCallback = mediationAdLoadCallback;
  }

  //A function to create a request to load an ad
  public AdRequest createAdRequest(MediationAdConfiguration mediationAdConfiguration) {
    AdRequest request = new AdRequest.Builder().build();
    return request;
  }

  @NonNull
  @Override
  public View getView() {
    // Null until loadAd has run, because the AdView is created there.
    return adView;
  }

  //a function that loads ad
  public void loadAd() {

    Log.i("BannerCustomEvent", "Begin loading banner ad."); // logging test

    //use the server parameters passed from AdMob to fetch the ad
    String parameter = mediationBannerAdConfiguration.getServerParameters().getString("parameter");
    Log.d("BannerCustomEvent", "Received server parameter."); // log the server parameters received from AdMob to logcat.

    Log.i("Server Parameters", parameter);

    Context context = mediationBannerAdConfiguration.getContext();

    adView = new AdView(context);
    adView.setAdUnitId(parameter);

    //set the ad size to display a custom event banner
    AdSize adSize = mediationBannerAdConfiguration.getAdSize();

    //get device metrics to layout the ad in pixels(px) and dp
    int widthPixel = adSize.getWidthInPixels(context);
    // Pixel sizes are computed from the requested size with the configuration context.
    int heightPixel = adSize.getHeightInPixels(context);

    //get DisplayMetrics
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    //convert pixels to dp
    int widthDp = Math.round(widthPixel / displayMetrics.density);
    // Density is a float, so the division is in floating point before rounding. For example,
    // 640x100 px at density 2.0 gives 320x50 dp.
    int heightDp = Math.round(heightPixel / displayMetrics.density);
    adView.setAdSize(new AdSize(widthDp,heightDp));
    // Registering this object is what routes onAdLoaded and onAdFailedToLoad below.
    adView.setAdListener(this);

    //set the request to load a custom event banner
    AdRequest adRequest = createAdRequest(mediationBannerAdConfiguration);
    Log.i("BannerCustomEvent", "Start fetching banner ad."); // log way to indicate that banner ad fetching has started.
    adView.loadAd(adRequest);
  }

  @Override
  public void onAdFailedToLoad(@NonNull LoadAdError adError) {
    Log.d("Custom Event", "Failed to fetch the banner ad.");
    // The LoadAdError from the wrapped AdView is passed on unchanged.
    mediationAdLoadCallback.onFailure(adError);
  }

  @Override
  public void onAdLoaded() {
    Log.d("Custom Event", "Received the banner ad.");
    // onSuccess returns the callback used for later ad events, so it is stored before anything is
    // reported on it.
    bannerAdCallback = mediationAdLoadCallback.onSuccess(this);
    // One impression is reported for each successful load, at load time.
    bannerAdCallback.reportAdImpression();
  }
}
