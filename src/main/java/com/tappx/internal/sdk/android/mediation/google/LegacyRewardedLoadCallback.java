/*
 * A RewardedAdLoadCallback that only holds the GoogleRewardedLegacyLoaderImpl passed in, in the
 * public final field outer; it overrides no callbacks.
 */
package com.tappx.internal.sdk.android.mediation.google;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class LegacyRewardedLoadCallback extends RewardedAdLoadCallback {
    public final GoogleRewardedLegacyLoaderImpl outer;

    public LegacyRewardedLoadCallback(GoogleRewardedLegacyLoaderImpl googleRewardedLoaderImpl) {
        outer = googleRewardedLoaderImpl;
    }
}
