package com.garlano.coreprovider.ads.interstitials

/** The name AdManager gives [FrequencyMode]: how the click rule and the time rule combine. */
typealias InterstitialsCombinationRule = FrequencyMode
