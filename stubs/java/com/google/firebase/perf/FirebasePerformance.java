// Stand-in for Firebase Performance (firebase-perf, not served): makes traces.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();
    public static FirebasePerformance getInstance() { return INSTANCE; }
    private boolean collectionEnabled = true;
    public boolean isPerformanceCollectionEnabled() { return collectionEnabled; }
    public void setPerformanceCollectionEnabled(boolean enabled) { collectionEnabled = enabled; }
    public Trace newTrace(String name) { return Trace.create(name); }
    public static Trace startTrace(String name) { Trace t = Trace.create(name); t.start(); return t; }
}
