// Stand-in for the Criteo SDK (not served): no ad server; init keeps the publisher id.
package com.criteo.publisher;

import android.app.Application;

public class Criteo {
    private static Criteo instance;
    private final String publisherId;
    private Criteo(String publisherId) { this.publisherId = publisherId; }
    public static Criteo getInstance() { if (instance == null) throw new IllegalStateException("Criteo not initialized"); return instance; }
    public String getPublisherId() { return publisherId; }
    public static class Builder {
        private final String publisherId; private boolean debugLogs;
        public Builder(Application application, String publisherId) { this.publisherId = publisherId; }
        public Builder debugLogsEnabled(boolean enabled) { debugLogs = enabled; return this; }
        public Criteo init() throws CriteoInitException {
            if (publisherId == null || publisherId.isEmpty()) throw new CriteoInitException("Criteo publisher ID is required");
            instance = new Criteo(publisherId);
            return instance;
        }
    }
}
