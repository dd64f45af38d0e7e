/*
 * Reports whether the app is debuggable by testing FLAG_DEBUGGABLE in the application info flags;
 * isDebugBuild only delegates to checkDebugFlag.
 */
package com.garlano.coreprovider.ads.networks.applovin;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public abstract class AppLovinDebugUtils {

    public static final boolean isDebugBuild(Context context) {
        return checkDebugFlag(context);
    }

    public static final boolean checkDebugFlag(Context context) {
        // A nonzero AND result means the flag bit is set.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
