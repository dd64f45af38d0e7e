// Stand-in for the MobileFuse SDK (not served): logs a caught exception.
package com.mobilefuse.sdk;

public class StabilityHelper {
    public static void logException(Object source, Throwable throwable) {
        android.util.Log.w("MobileFuse", "Exception in " + (source == null ? "null" : source.getClass().getSimpleName()), throwable);
    }
}
