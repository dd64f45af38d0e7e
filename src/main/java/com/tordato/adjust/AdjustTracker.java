package com.tordato.adjust;

import android.app.Application;

import kotlin.jvm.functions.l;

/**
 * Each amount is a long paired with a currency string; a long cannot carry a fractional part.
 */
public interface AdjustTracker {

    void initialize(Application application, String appToken, String environment, boolean clickMeasurement, l callback);

    void trackEvent(String eventToken, long value, String currency);

    void trackRevenue(long value, String currency);
}
