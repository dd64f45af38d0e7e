// Stand-in for the premiumads AdMob adapter (not served): the adapter class, named in request extras.
package net.premiumads.sdk.admob;

public class PremiumBannerAd {}
