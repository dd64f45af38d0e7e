/*
 * Analytics tracker contract: initialize takes an Application, two tokens, a click-measurement
 * flag and a Kotlin callback receiving a Throwable; the track methods report a long amount with a
 * currency.
 */
package com.tordato.adjust;

import android.app.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface AdjustTracker {

    void initialize(Application application, String appToken, String environment, boolean clickMeasurement, Function1<? super Throwable, Unit> callback);

    void trackEvent(String eventToken, long value, String currency);

    void trackRevenue(long value, String currency);
}
