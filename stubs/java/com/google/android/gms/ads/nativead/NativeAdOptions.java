// Stand-in for Google Mobile Ads (play-services-ads, not served): native ad options.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    private final int adChoicesPlacement;
    NativeAdOptions(int placement) { adChoicesPlacement = placement; }
    public int getAdChoicesPlacement() { return adChoicesPlacement; }
    public static class Builder {
        private int placement = ADCHOICES_TOP_RIGHT;
        public Builder setAdChoicesPlacement(int placement) { this.placement = placement; return this; }
        public NativeAdOptions build() { return new NativeAdOptions(placement); }
    }
}
