package com.garlano.coreprovider.ads.networks.applovin

import com.google.android.gms.ads.AdRequest

object AppLovinInitializer {
    fun muteAudio(builder: AdRequest.Builder) = AppLovinConsentHelper.addMuteAudioExtras(builder)
}
