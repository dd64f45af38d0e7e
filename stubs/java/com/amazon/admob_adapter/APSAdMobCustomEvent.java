// Stand-in for the Amazon APS AdMob adapter (not served): the adapter class, named in request extras.
package com.amazon.admob_adapter;

public class APSAdMobCustomEvent {}
