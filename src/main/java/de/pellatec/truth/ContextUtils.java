/*
 * Offers null-tolerant helpers over an Android Context: building an explicit intent aimed at a
 * class in this app, fetching the connectivity and location system services, and checking a
 * runtime permission. Both service getters go through the application context. They turn a service
 * of the wrong type, or any exception thrown during the lookup, into null, so callers only need a
 * null check.
 */
package de.pellatec.truth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;

public abstract class ContextUtils {
    public static final Intent createExplicitIntent(Context context, String str, Class cls) {
        // The component takes its package from the application context, so the intent targets cls
        // inside this app whichever context is passed.
        return new Intent(str).setComponent(new ComponentName(context.getApplicationContext(), cls));
    }

    public static final ConnectivityManager getConnectivityManager(Context context) {
        Object fallback = null;
        Object result;
        try {
            kotlin.Result.Companion companion = kotlin.Result.Companion;
            Object systemService = context.getApplicationContext().getSystemService("connectivity");
            result = (systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null);
        } catch (Throwable e) {
            kotlin.Result.Companion companion = kotlin.Result.Companion;
            result = kotlin.ResultKt.createFailure(e);
        }
        // A Failure from the catch block becomes null. A successful lookup passes through as it
        // is, and may itself be null if the service was missing or of another type.
        return (ConnectivityManager) (!(result instanceof kotlin.Result.Failure) ? result : fallback);
    }

    public static final LocationManager getLocationManager(Context context) {
        Object fallback = null;
        Object result;
        try {
            kotlin.Result.Companion companion = kotlin.Result.Companion;
            Object systemService = context.getApplicationContext().getSystemService("location");
            result = (systemService instanceof LocationManager ? (LocationManager) systemService : null);
        } catch (Throwable e) {
            kotlin.Result.Companion companion = kotlin.Result.Companion;
            result = kotlin.ResultKt.createFailure(e);
        }
        return (LocationManager) (!(result instanceof kotlin.Result.Failure) ? result : fallback);
    }

    public static final boolean hasPermission(Context context, String str) {
        // ContextCompat returns 0 (PERMISSION_GRANTED) only when the permission is granted, so any
        // other result gives false.
        return ContextCompat.checkSelfPermission(context, str) == 0;
    }
}
