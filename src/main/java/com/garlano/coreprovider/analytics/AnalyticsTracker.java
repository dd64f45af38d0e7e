/*
 * Contract for an analytics sink that logs named events with a Bundle of parameters, sets user
 * properties and records four consent flags.
 */
package com.garlano.coreprovider.analytics;

import android.os.Bundle;

public interface AnalyticsTracker {
    public void logEvent(String eventName, Bundle params);

    public void setUserProperty(String name, String value);

    public void setConsent(boolean ad_consent, boolean analytics_consent,
            boolean ad_user_data_consent, boolean ad_personalizeConsent);

    abstract class LogEventDefaults {
        // Bit 2 of mask means params was left out and defaults to null
        public static void logEventWithDefaults(AnalyticsTracker $this, String eventName,
                Bundle params, int mask, Object defaults) {
            // A non-null defaults object is rejected, so only the mask can mark params as omitted.
            if (defaults != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logEvent");
            }
            // For example, mask 2 drops any passed params and logs eventName with null, while mask
            // 0 keeps params.
            if ((mask & 0x2) != 0) params = null;
            $this.logEvent(eventName, params);
        }
    }
}
