/*
 * Holds the log tag for reachability code, taken from ReachabilityChecker's simple class name.
 */
package com.garlano.ituner.media.service2.dependencies.reachability;

public abstract class ReachabilityLog {
    public static final String TAG = ReachabilityChecker.class.getSimpleName();

    public static final String getTag() {
        return TAG;
    }
}
