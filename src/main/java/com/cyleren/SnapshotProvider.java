/*
 * Contract for a source of Snapshot values, with start and stop control, snapshot listeners, a set
 * of targets and a check for whether it accepts a filter.
 */
package com.cyleren;

public interface SnapshotProvider {
    void start();

    void addListener(SnapshotListener listener);

    void stop();

    void removeListener(SnapshotListener listener);

    Snapshot getSnapshot();

    void addTarget(SnapshotTarget target);

    void removeTarget(SnapshotTarget target);

    boolean hasTarget(SnapshotTarget target);

    boolean accepts(SnapshotFilter filter);

    public interface SnapshotListener {
        void onSnapshot(Snapshot snapshot);
    }

    public interface UpdateListener {
        void onUpdate();
    }
}
