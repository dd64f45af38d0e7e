/*
 * Contract for a usage tracker: start, stop, pause and reset it, flush it, track a MediaObject,
 * and log events and intervals. It also has accessors for its start time, counts, last tracked id
 * and times. The contract sets no units or call order.
 */
package com.garlano.ituner.usagetracker;

import com.garlano.mytuner.dataprovider.db.objects.MediaObject;

public interface UsageTracker
{
    void startTracking();
    void stopTracking();
    boolean isActive();

    void pause();
    boolean isPaused();

    void reset();

    void flush();
    void trackPlayable(MediaObject mediaObject);

    void logEvent(long timestamp, String eventName);

    void setStartTime(long startTime);
    long getStartTime();

    int getSessionCount();
    void setListenCount(int listenCount);

    void setLastTrackedId(long id);
    long getLastTrackedId();

    /**
     * Takes a timestamp and a duration as longs; the interface fixes no time unit for either.
     */
    void recordInterval(long timestamp, long duration);

    boolean isTracking();
    long getElapsedTime();
    long getTotalTime();

    int getSkipCount();
    int getListenCount();
    boolean isDisabled();
}
