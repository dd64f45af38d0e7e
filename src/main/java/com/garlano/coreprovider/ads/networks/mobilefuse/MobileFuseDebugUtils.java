/*
 * Applies the same test as AppLovinDebugUtils: it returns true when the application info flags
 * carry FLAG_DEBUGGABLE, and isDebugBuild delegates to checkDebugFlag.
 */
package com.garlano.coreprovider.ads.networks.mobilefuse;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public abstract class MobileFuseDebugUtils {

    public static final boolean isDebugBuild(Context context) {
        return checkDebugFlag(context);
    }

    public static final boolean checkDebugFlag(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
