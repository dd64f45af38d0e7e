/*
 * Contract for rewarded adapters: load with an activity and unit id, then show. Listener separates
 * load outcomes from playback events.
 */
package com.tappx.internal.sdk.android.mediation.google;

import android.app.Activity;

public interface GoogleRewardedLoader {

    void destroy();

    void load(Activity activity, String unit, final GoogleRewardedLoader.Listener listener);

    void show();

    interface Listener {

        void onRewardedLoaded(GoogleRewardedLoader singleton);

        void onRewardedLoadFailed(GoogleRewardedLoader singleton);

        void onRewardedVideoStart(GoogleRewardedLoader singleton);

        /**
         * GoogleRewardedLoaderImpl calls this when the SDK reports the reward as earned, not when
         * playback ends.
         */
        void onRewardedVideoCompleted(GoogleRewardedLoader singleton);

        void onRewardedVideoPlaybackFailed(GoogleRewardedLoader singleton);

        void onRewardedVideoClicked(GoogleRewardedLoader singleton);

        void onRewardedVideoClosed(GoogleRewardedLoader singleton);

    }


}
