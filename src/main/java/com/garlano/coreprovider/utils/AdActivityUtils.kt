/*
 * Provides static helpers for ad code: one converts dp to pixels, and the other tells whether an
 * Activity is one of the fullscreen screens from the imported ad SDKs. @JvmStatic lets Java
 * callers use both as plain static methods.
 */
package com.garlano.coreprovider.utils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import com.amazon.aps.ads.activity.ApsInterstitialActivity
import com.amazon.device.ads.DTBInterstitialActivity
import com.applovin.adview.AppLovinFullscreenActivity
import com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity
import com.criteo.publisher.CriteoInterstitialActivity
import com.criteo.publisher.adview.MraidExpandedActivity
import com.facebook.ads.AudienceNetworkActivity
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity
import com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore
import com.google.android.gms.ads.AdActivity
import com.inmobi.ads.rendering.InMobiAdActivity
import com.mbridge.msdk.activity.MBCommonActivity
import com.pubmatic.sdk.webrendering.mraid.POBVideoPlayerActivity
import com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity
import com.tappx.sdk.android.InterstitialAdActivity
import com.tappx.sdk.android.VideoAdActivity
import com.unity3d.services.ads.adunit.AdUnitActivity
import com.vungle.ads.internal.ui.VungleActivity
import net.pubnative.lite.sdk.interstitial.activity.MraidInterstitialActivity
import net.pubnative.lite.sdk.interstitial.activity.VastInterstitialActivity
import kotlin.math.roundToInt

/**
 * In isFullscreenAdActivity, the final `!is DTBInterstitialActivity` test applies after the whole
 * parenthesized list. A DTB interstitial therefore gives false even if it is also an instance of a
 * listed class. An activity from any SDK not listed also gives false.
 */
object AdActivityUtils {

    /**
     * Scales by xdpi over DENSITY_DEFAULT (160) and rounds to the nearest pixel; for example, xdpi
     * 320 turns 10 dp into 20 px.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        (dp * (context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()

    // One of the ad SDKs' fullscreen activities, excluding DTB interstitials
    @JvmStatic
    fun isFullscreenAdActivity(activity: Activity): Boolean =
        (activity is AdActivity
                || activity is AudienceNetworkActivity
                || activity is InMobiAdActivity
                || activity is AdUnitActivity
                || activity is AppLovinFullscreenActivity
                || activity is TTFullScreenVideoActivity
                || activity is InneractiveFullscreenAdActivity
                || activity is InneractiveRichMediaVideoPlayerActivityCore
                || activity is POBFullScreenActivity
                || activity is POBVideoPlayerActivity
                || activity is MBCommonActivity
                || activity is VungleActivity
                || activity is com.tappx.sdk.android.AdActivity
                || activity is InterstitialAdActivity
                || activity is VideoAdActivity
                || activity is MraidInterstitialActivity
                || activity is VastInterstitialActivity
                || activity is CriteoInterstitialActivity
                || activity is MraidExpandedActivity
                || activity is ApsInterstitialActivity)
                && activity !is DTBInterstitialActivity
}
