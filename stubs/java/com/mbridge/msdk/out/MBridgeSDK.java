// Stand-in for the Mintegral SDK (not served): keeps the consent status.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBridgeSDK {
    private int consentStatus = -1;
    public void setConsentStatus(Context context, int status) { consentStatus = status; }
    public int getConsentStatus() { return consentStatus; }
}
