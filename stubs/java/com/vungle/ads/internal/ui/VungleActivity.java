// Stand-in for the Vungle (Liftoff) SDK (not served): its full-screen ad activity, named in type checks.
package com.vungle.ads.internal.ui;

public class VungleActivity extends android.app.Activity {}
