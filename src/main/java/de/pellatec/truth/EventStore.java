/*
 * Declares timestamp-based event storage as suspend calls: insert and remove lists, find entries
 * since a time, and delete entries before it.
 */
package de.pellatec.truth;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface EventStore {
    Object deleteBefore(long timestamp, Continuation continuation);

    Object findSince(long timestamp, Continuation continuation);

    Object insertAll(List list, Continuation continuation);

    Object removeAll(List list, Continuation continuation);
}
