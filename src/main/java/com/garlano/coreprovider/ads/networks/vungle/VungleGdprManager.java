/*
 * Shared instance in INSTANCE that passes a GDPR opt-in flag to
 * VunglePrivacySettings.setGDPRStatus together with a fixed version string; setGdprStatus and
 * setGdprConsent both make that same call.
 */
package com.garlano.coreprovider.ads.networks.vungle;

import com.vungle.ads.VunglePrivacySettings;

public final class VungleGdprManager {

    public static final VungleGdprManager INSTANCE = new VungleGdprManager();

    public final void onInitialize() { }

    public final void setGdprStatus(boolean optIn) {
        VunglePrivacySettings.setGDPRStatus(optIn,"1.0.0");
    }

    public final void setGdprConsent(boolean optIn) {
        VunglePrivacySettings.setGDPRStatus(optIn, "1.0.0");
    }
}
