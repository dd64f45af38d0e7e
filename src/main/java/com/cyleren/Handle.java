/*
 * Holds a SampleCollector; each collector creates one Handle that points back to itself.
 */
package com.cyleren;

public final class Handle {

    public final SampleCollector collector;

    public Handle(SampleCollector collector) {
        this.collector = collector;
    }
}
