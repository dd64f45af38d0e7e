/*
 * Holds the view ids that AdsNativeBinding.bind and AdsBannerBinding.bind look up in an inflated
 * layout. The banner binding reads only bannerProgressBarId and bannerWebViewId, and the native
 * binding reads the other eleven. The fields are not final, so changing one changes what bind
 * searches for.
 */
package com.garlano.coreprovider.ads;

public abstract class AdsViewIds {

    public static int primaryButtonId = 2131362053;
    public static int secondaryButtonId = 2131362054;
    public static int buttonsLayoutId = 2131362163;
    public static int contentLayoutId = 2131362164;
    public static int iconImageId = 2131362412;
    public static int progressBarId = 2131362868;
    public static int bannerProgressBarId = 2131362920;
    public static int titleTextId = 2131363171;
    public static int bodyTextId = 2131363172;
    public static int headlineTextId = 2131363173;
    public static int advertiserTextId = 2131363174;
    public static int callToActionTextId = 2131363189;
    public static int bannerWebViewId = 2131363221;
}
