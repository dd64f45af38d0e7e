package com.garlano.coreprovider.ads.interstitials

import com.garlano.coreprovider.ads.domain.RemoteFrequencyCap

/**
 * The interstitial rules AdManager reads from remote config, as the [InterstitialConfig] the
 * interstitial wrappers run on.
 */
internal interface InterstitialDynamicParameters : InterstitialConfig {
    fun getVariableTimeBetweenInterstitialsMillis(): Long
    fun getFixedTimeBetweenInterstitialsMillis(): Long
    fun getClicksNeededForZappingInterstitial(): Int
    fun getTimeToFirstInterstitialMillis(): Long
    fun testWaterfallTimeoutMillis(): Long
    fun getClicksAndTimeCombination(): InterstitialsCombinationRule

    override fun getLastShownTime(): Long = getFixedTimeBetweenInterstitialsMillis()
    override fun getFrequencyCap(): Int = getClicksNeededForZappingInterstitial()
    override fun getLoadTimeout(): Long = getTimeToFirstInterstitialMillis()
    override fun getNetworks(): List<RemoteFrequencyCap> = emptyList()
    override fun getAdConfig(): FrequencyMode = getClicksAndTimeCombination()
}
