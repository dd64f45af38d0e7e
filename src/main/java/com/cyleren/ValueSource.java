/*
 * Interface for reading long values: a current value, values by index, base and extra values by
 * index, and a query-based lookup.
 */
package com.cyleren;

public interface ValueSource {
    long currentValue();

    long valueAt(int index);

    Long resolveValue(QueryContext context, QueryOptions options, QueryCallback callback);

    long baseValue();

    long baseValueAt(int index);

    long extraValueAt(int index);
}
