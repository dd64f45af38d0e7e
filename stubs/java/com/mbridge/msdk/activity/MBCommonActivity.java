// Stand-in for the Mintegral SDK (not served): its full-screen ad activity, named in type checks.
package com.mbridge.msdk.activity;

public class MBCommonActivity extends android.app.Activity {}
