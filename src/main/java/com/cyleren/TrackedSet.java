/*
 * Interface for a collection of TrackedEntry items that can be checked by a long value and
 * cleared.
 */
package com.cyleren;

public interface TrackedSet {
    void add(TrackedEntry entry);

    boolean contains(long value);

    void clear();
}
