// Stand-in for Google Mobile Ads (play-services-ads, not served): a native ad; the loader hands out a test ad with text assets and no images.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;
import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    public abstract String getHeadline();
    public abstract String getBody();
    public abstract String getAdvertiser();
    public abstract String getCallToAction();
    public abstract String getPrice();
    public abstract Image getIcon();
    public abstract List<Image> getImages();
    public abstract MediaContent getMediaContent();
    public abstract void setOnPaidEventListener(OnPaidEventListener listener);
    public abstract void destroy();

    public interface OnNativeAdLoadedListener { void onNativeAdLoaded(NativeAd nativeAd); }

    public abstract static class Image {
        public abstract Drawable getDrawable();
        public abstract Uri getUri();
    }

    /** The test ad a load hands out. */
    public static class TestNativeAd extends NativeAd {
        private OnPaidEventListener paidListener;
        public String getHeadline() { return "Test Ad"; }
        public String getBody() { return "Test ad body"; }
        public String getAdvertiser() { return "Test advertiser"; }
        public String getCallToAction() { return "Install"; }
        public String getPrice() { return null; }
        public Image getIcon() { return null; }
        public List<Image> getImages() { return Collections.emptyList(); }
        public MediaContent getMediaContent() { return () -> new VideoController(false); }
        public void setOnPaidEventListener(OnPaidEventListener listener) { paidListener = listener; }
        public OnPaidEventListener getOnPaidEventListener() { return paidListener; }
        public void destroy() {}
    }
}
