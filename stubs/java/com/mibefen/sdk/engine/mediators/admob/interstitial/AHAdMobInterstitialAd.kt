// Stand-in for the MibeFen ad-quality SDK (engine not in the tree, not served): holder of one AdMob interstitial.
package com.mibefen.sdk.engine.mediators.admob.interstitial

class AHAdMobInterstitialAd
