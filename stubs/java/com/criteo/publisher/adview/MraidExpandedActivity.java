// Stand-in for the Criteo SDK (not served): its full-screen ad activity, named in type checks.
package com.criteo.publisher.adview;

public class MraidExpandedActivity extends android.app.Activity {}
