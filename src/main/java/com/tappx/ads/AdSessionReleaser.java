/*
 * Tears down an ad session on releaseAll by cancelling the closer timer, stopping the tracker and
 * clearing the event logger.
 */
package com.tappx.ads;

public class AdSessionReleaser {
    private final AdEventLogger logger;
    private final AdTimer closer;
    private final AdTracker tracker;

    public AdSessionReleaser(AdTimer closer, AdTracker tracker, AdEventLogger logger) {
        this.closer = closer;
        this.tracker = tracker;
        this.logger = logger;
    }

    public void releaseAll() {
        closer.cancel();
        tracker.stopTracking();
        logger.clear();
    }
}
