// Stand-in for Google Mobile Ads (play-services-ads, not served): a mediated banner.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAd { android.view.View getView(); }
