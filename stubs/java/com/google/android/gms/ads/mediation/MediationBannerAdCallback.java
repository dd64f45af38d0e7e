// Stand-in for Google Mobile Ads (play-services-ads, not served): banner events.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {}
