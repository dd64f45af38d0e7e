package com.garlano.coreprovider.ads.interstitials

/**
 * How the click rule and the time rule combine before an interstitial may show.
 */
enum class FrequencyMode { OR, AND }
