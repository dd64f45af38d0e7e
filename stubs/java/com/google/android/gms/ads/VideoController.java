// Stand-in for Google Mobile Ads (play-services-ads, not served): video controller of a native ad.
package com.google.android.gms.ads;

public class VideoController {
    private final boolean hasVideo;
    public VideoController(boolean hasVideo) { this.hasVideo = hasVideo; }
    public boolean hasVideoContent() { return hasVideo; }
}
