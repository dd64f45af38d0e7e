// Stand-in for Google Mobile Ads (play-services-ads, not served): request settings kept as set.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    private final List<String> testDeviceIds;
    RequestConfiguration(List<String> ids) { testDeviceIds = ids; }
    public List<String> getTestDeviceIds() { return new ArrayList<>(testDeviceIds); }
    public Builder toBuilder() { return new Builder().setTestDeviceIds(testDeviceIds); }

    public static class Builder {
        private List<String> ids = new ArrayList<>();
        public Builder setTestDeviceIds(List<String> testDeviceIds) { ids = testDeviceIds == null ? new ArrayList<>() : new ArrayList<>(testDeviceIds); return this; }
        public RequestConfiguration build() { return new RequestConfiguration(ids); }
    }
}
