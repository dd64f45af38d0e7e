/*
 * Receives a load outcome: the loaded AppOpenAd itself, or an AdError2.
 */
package com.garlano.coreprovider.ads.appopen;

import com.garlano.coreprovider.ads.error.AdError2;

public interface AppOpenLoadCallback {

    public abstract void onAdLoaded(AppOpenAd ad);

    public abstract void onAdLoadFailed(AdError2 error);
}
