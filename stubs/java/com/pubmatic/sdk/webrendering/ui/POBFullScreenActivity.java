// Stand-in for the PubMatic OpenWrap SDK (not served): its full-screen ad activity, named in type checks.
package com.pubmatic.sdk.webrendering.ui;

public class POBFullScreenActivity extends android.app.Activity {}
