/*
 * Contract for a banner loaded on an Activity, whose View is read with getBanner; load results go
 * to BannerListener and AdLoadListener.
 */
package com.garlano.coreprovider.ads.banners;

import android.app.Activity;
import android.view.View;

import com.garlano.coreprovider.ads.listeners.AdLoadListener;

public interface BannerAd2 {

    public abstract void load(Activity activity, Boolean debug, BannerListener bannerListener,
            AdLoadListener adListener);

    public abstract View getBanner();

    public abstract String getAdUnitId();

    public abstract void destroy();
}
