/*
 * Supplies interstitial settings: last shown time, a frequency cap, a load timeout, per-network
 * caps and a FrequencyMode.
 */
package com.garlano.coreprovider.ads.interstitials;

import java.util.List;

public interface InterstitialConfig {

    public abstract long getLastShownTime();

    public abstract int getFrequencyCap();

    public abstract long getLoadTimeout();

    public abstract List<com.garlano.coreprovider.ads.domain.RemoteFrequencyCap> getNetworks();

    public abstract FrequencyMode getAdConfig();
}
