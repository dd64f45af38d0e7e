/*
 * Interface giving four long readings plus a boolean isAvailable check.
 */
package com.cyleren;

public interface LongMetrics {
    long primaryValue();

    long secondaryValue();

    long tertiaryValue();

    long quaternaryValue();

    boolean isAvailable();
}
