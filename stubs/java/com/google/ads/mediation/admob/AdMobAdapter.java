// Stand-in for Google Mobile Ads (play-services-ads, not served): the AdMob network adapter class, named in request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {}
