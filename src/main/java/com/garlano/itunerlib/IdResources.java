/*
 * Static table of view ids in public static, non-final int fields, so any code can reassign them
 * at runtime. The first nineteen are literal ints kept under names of the form id_ followed by hex
 * digits. From nativeAdHeadline onward, each field is copied when the class initializes from a
 * named id field of R.
 */
package com.garlano.itunerlib;

public abstract class IdResources {
    public static int id_7f0a006d = 2131361901;
    public static int id_7f0a0071 = 2131361905;
    public static int id_7f0a00ba = 2131361978;
    public static int id_7f0a00bc = 2131361980;
    public static int id_7f0a00bd = 2131361981;
    public static int id_7f0a00be = 2131361982;
    public static int id_7f0a0108 = 2131362056;
    public static int id_7f0a010b = 2131362059;
    public static int id_7f0a010e = 2131362062;
    public static int id_7f0a026e = 2131362414;
    public static int id_7f0a0270 = 2131362416;
    public static int id_7f0a027c = 2131362428;
    public static int id_7f0a0286 = 2131362438;
    public static int id_7f0a029f = 2131362463;
    public static int id_7f0a02a3 = 2131362467;
    public static int id_7f0a0468 = 2131362920;
    public static int id_7f0a0572 = 2131363186;
    public static int id_7f0a0575 = 2131363189;
    public static int id_7f0a0595 = 2131363221;
    /**
     * Unlike the literals above, these values come from the referenced fields when the class
     * loads, not from numbers written here. Each name in this group matches the field it is copied
     * from.
     */
    public static int nativeAdHeadline = R.id.native_ad_headline;
    public static int nativeAdBody = R.id.native_ad_body;
    public static int nativeAdCallToAction = R.id.native_ad_call_to_action;
    public static int nativeAdIcon = R.id.native_ad_icon;
    public static int nativeAdMedia = R.id.native_ad_media;
    public static int nativeAdChoices = R.id.native_ad_choices;
    public static int nativeAdProgress = R.id.native_ad_progress;
    public static int artworkView = R.id.artwork_view;
    public static int favoriteButton = R.id.favorite_button;
    public static int logoView = R.id.logo_view;
    public static int titleView = R.id.title_view;
    public static int subtitleView = R.id.subtitle_view;
    public static int previousButton = R.id.previous_button;
    public static int playButton = R.id.play_button;
    public static int nextButton = R.id.next_button;
}
