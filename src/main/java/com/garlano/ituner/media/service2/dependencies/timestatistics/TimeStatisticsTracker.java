package com.garlano.ituner.media.service2.dependencies.timestatistics;

/**
 * Interface for tracking listening time statistics.
 */
public interface TimeStatisticsTracker {
    /**
     * Starts tracking time statistics.
     */
    void startTracking();
    
    /**
     * Stops tracking time statistics.
     */
    void stopTracking();
}
