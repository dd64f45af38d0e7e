/*
 * Stores a given frame value and how many milliseconds of uptime have passed since a start time.
 */
package com.cyleren;

import android.os.SystemClock;

public final class ElapsedTimer {
    public final long startedAt;
    public final long elapsedSinceStart;

    public ElapsedTimer(long frame, long start) {
        this.startedAt = frame;
        // start must be an uptimeMillis reading: with start 5000 and a current uptime of 5250,
        // this stores 250.
        this.elapsedSinceStart = SystemClock.uptimeMillis() - start;
    }
}
