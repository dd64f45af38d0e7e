package com.tappx.ads;

import android.view.View;

/**
 * Interface that across-tracker attempts to implement the IAB
 * viewability specifications
 */
public interface VerificationTracker
{
    
    /**
     * Starts the tracking session
     */
    void start();
    
    /**
     * Stops the tracking session
     */
    void stop();
    
    /**
     * Check if the tracker session is ready to record
     * the impression
     *
     * @return true if its ready
     */
    boolean isReady();
    
    /**
     * Records the impression of the ad
     */
    void recordImpression();
    
    /**
     * An overlay that is placed on top of a creative rendered in the SDK that could
     * obscure any of the SDK as determined by the measurement.
     *
     * @param view    to be considered
     * @param purpose of the obstruction with respect to viewability
     */
    void addObstruction( View view, final ObstructionType purpose );
    
}
