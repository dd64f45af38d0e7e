/*
 * Reports current reachability and registers listeners; the listener argument may be null.
 */
package com.garlano.ituner.media.service2.dependencies.reachability;

import androidx.annotation.Nullable;

public interface ReachabilityMonitor {
    boolean isReachable();
    void addListener(@Nullable ReachabilityListener listener);
}
