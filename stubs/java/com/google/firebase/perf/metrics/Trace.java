// Stand-in for Firebase Performance (firebase-perf, not served): a trace that keeps its name and start/stop times.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

public class Trace {
    private final String name;
    private long startMs = -1, stopMs = -1;
    Trace(String name) { this.name = name; }
    public static Trace create(String name) { return new Trace(name); }
    public String getName() { return name; }
    public void start() { startMs = SystemClock.elapsedRealtime(); }
    /** Stopping a trace that was never started is an error, as in the real SDK's log. */
    public void stop() {
        if (startMs < 0) throw new IllegalStateException("Trace '" + name + "' has not been started");
        stopMs = SystemClock.elapsedRealtime();
    }
    public boolean isRunning() { return startMs >= 0 && stopMs < 0; }
    public boolean isStopped() { return stopMs >= 0; }
}
