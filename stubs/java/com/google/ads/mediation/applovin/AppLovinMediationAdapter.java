// Stand-in for the AppLovin AdMob adapter (not served): the adapter class, named in request extras.
package com.google.ads.mediation.applovin;

public class AppLovinMediationAdapter {}
