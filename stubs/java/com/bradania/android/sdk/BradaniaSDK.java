// Stand-in for the Bradania SDK facade (its engine SdkManager/AppSettings/... is not in the tree, so src/.../BradaniaSDK.java stays out): init only, remembered.
package com.bradania.android.sdk;

import android.content.Context;

public final class BradaniaSDK {
    private static volatile boolean initialized;

    private BradaniaSDK() {
    }

    public static void init(Context context) {
        if (context == null) return;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
