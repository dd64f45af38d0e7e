/*
 * Holds a sample list, a running flag and an optional sample listener; a new collector starts with
 * an empty list, not running and with no listener.
 */
package com.cyleren;

import java.util.ArrayList;

public final class SampleCollector {

    public final ArrayList samples;
    public final Handle handle;
    public boolean running;
    public SampleListener listener;

    public interface SampleListener {
        void onSample(double value);
    }

    public SampleCollector() {
        this.samples = new ArrayList();
        // The handle points back to this collector, so each collector owns exactly one handle.
        this.handle = new Handle(this);
        this.listener = null;
        this.running = false;
    }

    public final Handle getHandle() {
        return handle;
    }
}
