// Stand-in for the InMobi SDK (not served): its full-screen ad activity, named in type checks.
package com.inmobi.ads.rendering;

public class InMobiAdActivity extends android.app.Activity {}
