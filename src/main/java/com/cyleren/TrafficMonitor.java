/*
 * Reads the received and sent byte totals for the app's own UID, and checks once whether the
 * device reports them.
 */
package com.cyleren;

import android.net.TrafficStats;
import android.os.Process;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TrafficMonitor {

    //region Fields
    public final int uid;
    public AtomicBoolean supported;
    //endregion

    public TrafficMonitor() {
        this.uid = Process.myUid();
    }

    //region Getters
    public final TrafficSnapshot getTrafficSnapshot() {
        // TrafficStats returns running totals for this UID, so subtract two snapshots to get the
        // traffic between them.
        TrafficSnapshot snapshot = new TrafficSnapshot(
                TrafficStats.getUidRxBytes(uid),
                TrafficStats.getUidTxBytes(uid)
        );

        return snapshot;
    }
    //endregion

    //region Public Functions
    public final boolean isTrafficSupported() {
        if (supported == null) {
            // Support requires both counters to be available; the result is cached, so later calls
            // skip the system query.
            supported = new AtomicBoolean(
                    TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED &&
                            TrafficStats.getUidTxBytes(uid) != TrafficStats.UNSUPPORTED);
        }

        return supported.get();
    }
    //endregion
}
