// Stand-in for Google Mobile Ads (play-services-ads, not served): an ad request holding its network extras.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_APP_ID_MISSING = 8;

    private final Map<String, Bundle> extras;
    AdRequest(Map<String, Bundle> extras) { this.extras = extras; }
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) { return extras.get(adapterClass.getName()); }

    public static class Builder {
        private final Map<String, Bundle> extras = new HashMap<>();
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) { extras.put(adapterClass.getName(), networkExtras); return this; }
        public AdRequest build() { return new AdRequest(new HashMap<>(extras)); }
    }
}
