// Stand-in for the ad4game AdMob adapter (not served): the adapter class, named in request extras.
package com.ad4game.admobadapter;

public class AdmobCustomEventManager {}
