// Stand-in for Firebase Remote Config (firebase-config, not served): fetch settings.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds, fetchTimeoutInSeconds;
    FirebaseRemoteConfigSettings(long interval, long timeout) { minimumFetchIntervalInSeconds = interval; fetchTimeoutInSeconds = timeout; }
    public long getMinimumFetchIntervalInSeconds() { return minimumFetchIntervalInSeconds; }
    public long getFetchTimeoutInSeconds() { return fetchTimeoutInSeconds; }
    public static class Builder {
        private long interval = 43200, timeout = 60;
        public Builder setMinimumFetchIntervalInSeconds(long seconds) { interval = seconds; return this; }
        public Builder setFetchTimeoutInSeconds(long seconds) { timeout = seconds; return this; }
        public FirebaseRemoteConfigSettings build() { return new FirebaseRemoteConfigSettings(interval, timeout); }
    }
}
