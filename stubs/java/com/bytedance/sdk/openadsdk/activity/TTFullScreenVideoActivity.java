// Stand-in for the Pangle SDK (not served): its full-screen ad activity, named in type checks.
package com.bytedance.sdk.openadsdk.activity;

public class TTFullScreenVideoActivity extends android.app.Activity {}
