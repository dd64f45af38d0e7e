/*
 * Receives interstitial events: loaded, load error, shown and dismissed.
 */
package com.garlano.coreprovider.ads.interstitials;

public interface InterstitialCallback {

    public abstract void onAdShown();

    public abstract void onAdLoaded();

    public abstract void onDismiss();

    public abstract void onLoadError();
}
