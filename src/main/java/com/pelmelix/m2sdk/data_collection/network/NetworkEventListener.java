/*
 * Empty interface with no methods, usable only as a marker type.
 */
package com.pelmelix.m2sdk.data_collection.network;

public interface NetworkEventListener {
}
