/*
 * One pressure reading and its epoch-millisecond timestamp; both fields are mutable.
 */
package com.pelmelix.m2sdk.business.models

internal data class BaroEntry(var value: Float, var timestamp: Long)
