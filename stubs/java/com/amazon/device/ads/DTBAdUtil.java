// Stand-in for the Amazon Publisher Services SDK (not served): AdMob custom-event request extras.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {
    public static Bundle createAdMobBannerRequestBundle(String slotGroupName) { Bundle b = new Bundle(); b.putString("amazon_custom_event_slot_group", slotGroupName); return b; }
    public static Bundle createAdMobInterstitialRequestBundle(String slotUUID) { Bundle b = new Bundle(); b.putString("amazon_custom_event_slot_uuid", slotUUID); return b; }
}
