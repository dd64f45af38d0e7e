package com.garlano.ituner.ad.usecase

import com.garlano.coreprovider.ads.appopen.factory.AppOpenFactoryBase
import com.garlano.coreprovider.ads.banners.factory.AbstractBannerFactory
import com.garlano.coreprovider.ads.domain.RemoteFrequencyCap
import com.garlano.coreprovider.ads.interstitials.factory.BaseInterstitialFactory
import com.garlano.coreprovider.ads.natives.factory.BaseNativeAdFactory

/** The ad factories and SDK set-up that AdManager runs on. */
internal interface AdsProvider {
    val nativeFactory: BaseNativeAdFactory
    val isAdmobIdsConfigured: Boolean
    val secondaryBannerFactory: AbstractBannerFactory
    val appOpenFactory: AppOpenFactoryBase

    fun initAdsSdk()
    fun refreshRemoteConfig()
    fun updateMibeFen()
    fun getInterstitialFactory(): BaseInterstitialFactory
    fun getInterstitialFrequencyCaps(): List<RemoteFrequencyCap>
    fun getStandardBannerFactory(): AbstractBannerFactory
    fun getMrecBannerFactory(): AbstractBannerFactory
}
