/*
 * Mutable holder for a version number, starting at 1, and a text label.
 */
package com.pelmelix.m2sdk.core;

public final class StateHolder {
    public int getVersion() {
        return version;
    }
    public final String getLabel() {
        return label;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public int version = 1;

    public String label = "";

}
