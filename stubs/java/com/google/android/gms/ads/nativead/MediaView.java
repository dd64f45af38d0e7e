// Stand-in for Google Mobile Ads (play-services-ads, not served): the media view of a native ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout { public MediaView(Context context) { super(context); } }
