/*
 * Contract for loading an interstitial for a given ad unit on an Activity, checking it with
 * canShow, and releasing it with destroy.
 */
package com.garlano.coreprovider.ads.interstitials;

import android.app.Activity;

import com.garlano.coreprovider.ads.listeners.AdLoadListener;

public interface InterstitialAdProvider {

    public abstract void load(Activity activity, Boolean debug, InterstitialCallback interstitialCallback,
            AdLoadListener adListener, String adUnitId);

    public abstract boolean canShow(Activity activity);

    public abstract void destroy();
}
