/*
 * Adds value (an Integer's hashCode is the int itself) to hash, then multiplies the sum by
 * multiplier.
 */
package com.pelmelix.m2sdk.configuration.remote_config;

public abstract class HashCombiner {
    public static int combineHash(int value, int hash, int multiplier) {
        return (Integer.valueOf(value).hashCode() + hash) * multiplier;
    }
}
