/*
 * Receives a banner load outcome as success or an error without details.
 */
package com.garlano.coreprovider.ads.banners;

public interface BannerListener {

    public abstract void onBannerLoaded();

    public abstract void onLoadError();
}
