/*
 * Gives the time since boot in nanoseconds from a monotonic clock that keeps counting during deep
 * sleep.
 */
package com.cyleren;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class Clock {
    public Clock() {
        new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US);
    }

    public static long getElapsedNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
