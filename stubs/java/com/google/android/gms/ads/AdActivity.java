// Stand-in for Google Mobile Ads (play-services-ads, not served): the full-screen ad activity.
package com.google.android.gms.ads;

public class AdActivity extends android.app.Activity {}
