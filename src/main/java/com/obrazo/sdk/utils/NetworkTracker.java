/*
 * Keeps the last connection type read through TrackingHelper and counts how often a refresh finds
 * a different value.
 */
package com.obrazo.sdk.utils;

import android.content.Context;

import com.obrazo.sdk.database.ConnectionType;

public class NetworkTracker {

    public ConnectionType connectionType;
    public int changeCount = 0;

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void updateConnectionType(Context context) {
        ConnectionType newConnectionType = TrackingHelper.getInstance().getConnectionType(context);
        // Starting from a null connectionType, the first refresh counts as a change unless the
        // helper also returns null.
        if (newConnectionType != connectionType) {
            changeCount++;
        }
        connectionType = newConnectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        // Overwrites the value directly and leaves changeCount as it is.
        this.connectionType = connectionType;
    }

    public int getChangeCount() {
        return changeCount;
    }

}
