/*
 * Contract shared by the two interstitial adapters: load with an activity and unit id, then show;
 * outcomes arrive on Listener.
 */
package com.tappx.internal.sdk.android.mediation.google;

import android.app.Activity;

public interface GoogleInterstitialLoader {

    void destroy();

    void load(Activity activity, String unit, final GoogleInterstitialLoader.Listener listener);

    void show();

    /**
     * Every callback passes back the loader that raised it, so one listener can serve several
     * loaders.
     */
    interface Listener {

        void onInterstitialLoaded(GoogleInterstitialLoader singleton);

        void onInterstitialFailed(GoogleInterstitialLoader singleton);

        void onInterstitialShown(GoogleInterstitialLoader singleton);

        void onInterstitialClicked(GoogleInterstitialLoader singleton);

        void onLeaveApplication(GoogleInterstitialLoader singleton);

        void onInterstitialDismissed(GoogleInterstitialLoader singleton);

    }


}
