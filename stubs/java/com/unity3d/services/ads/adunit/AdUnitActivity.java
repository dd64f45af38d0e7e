// Stand-in for the Unity Ads SDK (not served): its full-screen ad activity, named in type checks.
package com.unity3d.services.ads.adunit;

public class AdUnitActivity extends android.app.Activity {}
