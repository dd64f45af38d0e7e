// Stand-in for the AppLovin AdMob adapter (not served): the adapter class, named in request extras.
package com.applovin.mediation;

public class ApplovinAdapter {}
