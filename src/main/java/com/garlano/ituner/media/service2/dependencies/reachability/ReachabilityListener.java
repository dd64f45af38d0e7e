/*
 * Callback that receives the new reachability state each time it is reported.
 */
package com.garlano.ituner.media.service2.dependencies.reachability;

public interface ReachabilityListener {
    void onReachabilityChanged(boolean reachable);
}
