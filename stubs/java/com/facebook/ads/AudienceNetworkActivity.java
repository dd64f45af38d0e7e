// Stand-in for Facebook Audience Network (5.8.0 is listed as served but its POM is missing): its full-screen ad activity, named in type checks.
package com.facebook.ads;

public class AudienceNetworkActivity extends android.app.Activity {}
