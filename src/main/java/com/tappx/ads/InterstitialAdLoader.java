/*
 * Loads an interstitial through an AdView2 and registers that view in an AdRegistry under a slot
 * number, so destroy2 can later look it up and destroy it. Of the view's events, only load failure
 * and close reach the caller's callback, as onAdError and onAdDismissed.
 */
package com.tappx.ads;

import android.content.Context;
import android.view.View;

public class InterstitialAdLoader {
    private AdRegistry registry;
    private int slotId;

    public InterstitialAdLoader() {
        this(AdRegistry.getInstance());
    }

    public InterstitialAdLoader(AdRegistry registry) {
        this.registry = registry;
    }

    public void loadInterstitial(int slot, AdRequestParams extras, Context ctx, String placementId, AdRequestParams.InterstitialCallback callback, AdConfig cfg) {
        // When ads are disabled the callback gets an error at once, and no view is created,
        // registered or remembered.
        if (AdSettings.disabled) {
            callback.onAdError();
            return;
        }

        this.slotId = slot;

        AdView2 view = AdFactory.create(ctx, placementId);
        // The listener is attached before load is called, so it is already in place for any event
        // the load raises.
        view.setListener(new AdView2.AdEventListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad() {
                if (callback != null) {
                    callback.onAdError();
                }
            }

            @Override
            public void onAdDisplayed(View adView) {
            }

            @Override
            public void onWindowFocusChanged(boolean focus) {
            }

            @Override
            public void onAdClosed() {
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }

            @Override
            public void onAdImpression() {
            }
        });
        view.load(AdType.INTERSTITIAL, placementId, new AdView2.AdRequestBuilder().withParams(cfg.getRequestParams()));
        registry.register(slot, extras, view);
    }

    public void destroy2() {
        // slotId stays 0 until loadInterstitial runs, so a loader that never loaded returns here;
        // the view is fetched from the registry each time rather than kept in a field.
        if (this.slotId == 0) {
            return;
        }

        AdRegistry.AdHolder holder = registry.get(this.slotId);
        if (holder == null) {
            return;
        }

        holder.getView().destroy();
    }
}
