// Stand-in for the MobileFuse SDK (not served): banner sizes.
package com.mobilefuse.sdk;

public class MobileFuseBannerAd {
    public enum AdSize { BANNER_320x50, BANNER_300x50, BANNER_300x250, BANNER_728x90 }
}
