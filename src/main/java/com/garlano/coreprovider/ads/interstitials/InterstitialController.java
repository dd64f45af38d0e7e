/*
 * Contract for a controller bound to an Activity through setActivity, with lifecycle-named hooks
 * plus calls to load, query and show an interstitial.
 */
package com.garlano.coreprovider.ads.interstitials;

import android.app.Activity;

public interface InterstitialController {

    public abstract void setActivity(Activity activity);

    public abstract void onCreate();

    public abstract boolean isInterstitialLoaded();

    public abstract void loadInterstitial();

    public abstract void showInterstitial();

    public abstract void onStop();

    public abstract void onDestroy();
}
