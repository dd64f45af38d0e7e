/*
 * Maps each of three COPPA states to a nullable Boolean; the unset state carries null rather than
 * false, so callers must tell null apart from false.
 */
package com.vungle.ads.internal.privacy;

public enum CoppaStatus {
    COPPA_ENABLED(Boolean.TRUE),
    COPPA_DISABLED(Boolean.FALSE),
    COPPA_NOTSET((Boolean) null);
    
    private final Boolean value;

    private CoppaStatus(Boolean bool) {
        this.value = bool;
    }

    public final Boolean getValue() {
        return this.value;
    }
}
