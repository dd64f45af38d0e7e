// Stand-in for the Tappx SDK (not served): its full-screen ad activity, named in type checks.
package com.tappx.sdk.android;

public class AdActivity extends android.app.Activity {}
