// Stand-in for the reklamup AdMob adapter (not served): the adapter class, named in request extras.
package com.reklamup.ads.admob;

public class AdmobCustomEventBanner {}
