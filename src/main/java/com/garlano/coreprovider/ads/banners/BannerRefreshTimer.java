/*
 * Supplies one long value, the interval between banner refreshes.
 */
package com.garlano.coreprovider.ads.banners;

public interface BannerRefreshTimer {

    public abstract long getRefreshInterval();
}
