/*
 * Gives out the tracker: getTracker returns AdjustAnalytics.INSTANCE on each call, typed as
 * AdjustTracker.
 */
package com.tordato.adjust;

public final class AdjustTrackerProvider {
    public static final AdjustTrackerProvider instance = new AdjustTrackerProvider();

    public final AdjustTracker getTracker() {
        return AdjustAnalytics.INSTANCE;
    }
}
