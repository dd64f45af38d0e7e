package com.garlano.coreprovider.ads.interstitials;

import android.app.Activity;

public interface InterstitialBaseWrapper {

    /**
     * The activity is supplied when it starts rather than passed to each call.
     */
    public abstract void onStart(Activity activity);

    public abstract void onCreate();

    public abstract boolean canLoadInterstitials();

    public abstract void onAppOpenDisplayed();

    public abstract void showInterstitial();

    public abstract void onStop();

    public abstract void onDestroy();
}
