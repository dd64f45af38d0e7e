// Stand-in for the Tappx SDK (not served): its privacy manager.
package com.tappx.sdk.android;

import android.content.Context;

public class Tappx {
    private static TappxPrivacyManager privacyManager;
    public static synchronized TappxPrivacyManager getPrivacyManager(Context context) { if (privacyManager == null) privacyManager = new TappxPrivacyManager(); return privacyManager; }
}
