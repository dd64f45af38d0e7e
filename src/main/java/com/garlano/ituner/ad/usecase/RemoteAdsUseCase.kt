/*
 * Builds and holds the AdMob ad factories for standard banners, secondary banners, MREC,
 * interstitial, native and app-open ads. Every factory except app-open gets a premium unit and a
 * normal unit, and app-open gets a single unit. All unit IDs come from the metadata bundle, looked
 * up under string-resource keys, with an empty ID when a key is missing. Firebase Remote Config
 * then tunes them: refreshRemoteConfig reorders the native networks, replaces the app-open fast
 * settings and reloads the interstitial frequency caps. updateMibeFen decides whether MibeFen is
 * on and initializes it. The factories read mibeFenEnabled and mibeFenParams through lambdas at
 * call time, so a later updateMibeFen changes their behaviour without rebuilding them.
 */
package com.garlano.ituner.ad.usecase

import android.app.Application
import android.os.Bundle
import com.garlano.coreprovider.ads.AdsInitializer
import com.garlano.coreprovider.ads.mibefen.MibeFenParams
import com.garlano.coreprovider.ads.appopen.AppOpenFastParameters
import com.garlano.coreprovider.ads.appopen.factory.AppOpenFactoryBase
import com.garlano.coreprovider.ads.appopen.factory.DefaultAppOpenFactory
import com.garlano.coreprovider.ads.banners.factory.AbstractBannerFactory
import com.garlano.coreprovider.ads.banners.factory.DefaultBannerFactory
import com.garlano.coreprovider.ads.domain.AdUnitConfiguration
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration.CustomSize
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.NetworkType2
import com.garlano.coreprovider.ads.domain.RemoteFrequencyCap
import com.garlano.coreprovider.ads.interstitials.factory.AdMobInterstitialFactory
import com.garlano.coreprovider.ads.interstitials.factory.BaseInterstitialFactory
import com.garlano.coreprovider.ads.natives.factory.BaseNativeAdFactory
import com.garlano.coreprovider.ads.natives.factory.NetworkNativeAdFactory
import com.garlano.coreprovider.ads.networks.amazon.AmazonAds
import com.garlano.itunerlib.StringResources
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber

internal class RemoteAdsUseCase(
    private val application: Application,
    metadata: Bundle?,
    private val mibeFenApiKey: String,
) : AdsProvider {

    /**
     * Properties are initialized in declaration order during construction. createAppOpenFactory
     * and loadFrequencyCaps already read FirebaseRemoteConfig here, so Firebase must be set up
     * before this class is built.
     */
    private val bannerFactory = createBannerFactory(metadata)
    private val premiumBannerFactory = createPremiumBannerFactory(metadata)
    private val hasPremiumIds = hasPremiumIds(metadata)
    private val mrecFactory = createMrecFactory(metadata)
    private val interstitialFactory = createInterstitialFactory(metadata)
    private val nativeAdFactory = createNativeFactory(metadata)
    private val appOpenAdFactory = createAppOpenFactory(metadata)

    /**
     * Set only in updateMibeFen. The enableMibeFen lambdas read it only after checking
     * mibeFenEnabled, and that flag becomes true only in the same method, just before these params
     * are assigned.
     */
    private lateinit var mibeFenParams: MibeFenParams
    private var mibeFenEnabled = false

    /**
     * Last JSON string given to the cap parser. It is declared before frequencyCaps so that its
     * null initializer runs first and does not overwrite the string that loadFrequencyCaps records
     * during construction.
     */
    private var lastFrequencyCapsJson: String? = null
    /**
     * At construction lastFrequencyCapsJson is still null, so the remote string always differs
     * from it and gets parsed. The branch that returns the current caps is therefore not taken
     * while this property is still unset.
     */
    private var frequencyCaps: List<RemoteFrequencyCap> = loadFrequencyCaps()

    override val nativeFactory: BaseNativeAdFactory
        get() = nativeAdFactory

    /**
     * Reports hasPremiumIds, which looks only at the two secondary banner keys.
     */
    override val isAdmobIdsConfigured: Boolean
        get() = hasPremiumIds

    override val secondaryBannerFactory: AbstractBannerFactory
        get() = premiumBannerFactory

    override val appOpenFactory: AppOpenFactoryBase
        get() = appOpenAdFactory

    override fun initAdsSdk() = AdsInitializer.initMobileAds(application)

    /**
     * The steps are isolated. applyNativeSelection catches its own errors and the two runCatching
     * blocks discard failures, so a failing step leaves its setting as it was and does not stop
     * the later steps.
     */
    override fun refreshRemoteConfig() {
        val config = FirebaseRemoteConfig.getInstance()
        applyNativeSelection(config)

        runCatching {
            val params = loadFastAppOpenParams()
            appOpenAdFactory.setFast(params.isFastModeEnabled, params.toConfiguration())
        }

        runCatching {
            frequencyCaps = loadFrequencyCaps()
        }
    }

    override fun updateMibeFen() {
        // A blank API key keeps MibeFen disabled whatever the remote flag says.
        mibeFenEnabled = mibeFenApiKey.isNotBlank() && isMibeFenConfigEnabled()
        // When MibeFen is disabled the stored params are kept, but no factory uses them because
        // every enableMibeFen lambda checks mibeFenEnabled first.
        if (!mibeFenEnabled) {
            return
        }

        val params = loadMibeFenParams()
        // The SDK is initialized again only on the first enabled call or when the loaded params
        // are not equal to the stored ones. A repeat call with unchanged remote values does
        // nothing more.
        if (::mibeFenParams.isInitialized && mibeFenParams == params) {
            return
        }

        mibeFenParams = params
        AdsInitializer.initialize(application, mibeFenApiKey, params)
    }

    override fun getInterstitialFactory() = interstitialFactory

    override fun getInterstitialFrequencyCaps(): List<RemoteFrequencyCap> = frequencyCaps

    override fun getStandardBannerFactory(): AbstractBannerFactory = bannerFactory

    override fun getMrecBannerFactory(): AbstractBannerFactory = mrecFactory

    /**
     * The fast-mode settings read here are only the values at construction. refreshRemoteConfig
     * later replaces them through setFast.
     */
    private fun createAppOpenFactory(metadata: Bundle?): AppOpenFactoryBase {
        val adNetwork = NetworkType2.ADMOB

        val config = AdUnitConfiguration(
            nickname = "admob",
            networkType = adNetwork,
            adUnit = metadata?.getString(application.getString(StringResources.appOpenAdUnitKey)) ?: ""
        )

        val params = loadFastAppOpenParams()
        return DefaultAppOpenFactory(config, params.toConfiguration(), params.isFastModeEnabled)
    }

    /**
     * Premium and normal units use separate Amazon slot groups and are not collapsible. MibeFen
     * applies only while it is enabled and its params allow banner checks.
     */
    private fun createBannerFactory(metadata: Bundle?): AbstractBannerFactory {
        val adNetwork = NetworkType2.ADMOB

        val premiumConfig = BannerAdsConfiguration(
            nickname = "admob_premium",
            adSdk = adNetwork,
            adUnitId = metadata?.getString(application.getString(StringResources.bannerPremiumAdUnitKey)) ?: "",
            amazonSlotGroupId = "GROUP_BANNERS_PREMIUM"
        )

        val normalConfig = BannerAdsConfiguration(
            nickname = "admob",
            adSdk = adNetwork,
            adUnitId = metadata?.getString(application.getString(StringResources.bannerAdUnitKey)) ?: "",
            amazonSlotGroupId = "GROUP_BANNERS_NORMAL"
        )

        return DefaultBannerFactory(
            configurations = listOf(premiumConfig, normalConfig),
            defaultNetworksOrder = bannerNetworkOrder,
            enableMibeFen = { mibeFenEnabled && mibeFenParams.checkBanners },
            collapsible = false
        )
    }

    private fun createPremiumBannerFactory(metadata: Bundle?): AbstractBannerFactory {
        val adNetwork = NetworkType2.ADMOB

        val premiumConfig = BannerAdsConfiguration(
            nickname = "admob_premium",
            adSdk = adNetwork,
            adUnitId = metadata?.getString(application.getString(StringResources.secondaryBannerPremiumAdUnitKey)) ?: "",
            amazonSlotGroupId = "GROUP_BANNERS_PREMIUM"
        )

        val normalConfig = BannerAdsConfiguration(
            nickname = "admob",
            adSdk = adNetwork,
            adUnitId = metadata?.getString(application.getString(StringResources.secondaryBannerAdUnitKey)) ?: "",
            amazonSlotGroupId = "GROUP_BANNERS_NORMAL"
        )

        // Same unit layout as the standard banners, but built from the secondary keys and with
        // collapsible set.
        return DefaultBannerFactory(
            configurations = listOf(premiumConfig, normalConfig),
            defaultNetworksOrder = bannerNetworkOrder,
            enableMibeFen = { mibeFenEnabled && mibeFenParams.checkBanners },
            collapsible = true
        )
    }

    /**
     * Only the normal unit has an Amazon slot. It is passed as a lambda, so
     * AmazonAds.interstitialSlotId is read each time the lambda runs rather than captured now. The
     * MibeFen switch here depends on mibeFenEnabled alone.
     */
    private fun createInterstitialFactory(metadata: Bundle?): BaseInterstitialFactory {
        val adNetwork = NetworkType2.ADMOB

        val premiumConfig = InterstitialAdsConfiguration(
            nickname = "admob_premium",
            adSdk = adNetwork,
            adUnitId = metadata?.getString(application.getString(StringResources.interstitialPremiumAdUnitKey)) ?: "",
            amazonSlotId = null
        )

        val normalConfig = InterstitialAdsConfiguration(
            nickname = "admob",
            adSdk = adNetwork,
            adUnitId = metadata?.getString(application.getString(StringResources.interstitialAdUnitKey)) ?: "",
            amazonSlotId = { AmazonAds.interstitialSlotId }
        )

        return AdMobInterstitialFactory(
            configurations = listOf(premiumConfig, normalConfig),
            defaultNetworksOrder = defaultNetworkOrder,
            enableMibeFen = { mibeFenEnabled }
        )
    }

    /**
     * MREC units use a fixed 300 by 250 size and are gated on checkMrecBanners rather than
     * checkBanners.
     */
    private fun createMrecFactory(metadata: Bundle?): AbstractBannerFactory {
        val adNetwork = NetworkType2.ADMOB

        val premiumConfig = BannerAdsConfiguration(
            nickname = "admob_premium",
            adSdk = adNetwork,
            adUnitId = metadata?.getString(application.getString(StringResources.mrecPremiumAdUnitKey)) ?: "",
            customSize = CustomSize(width = 300, height = 250),
            amazonSlotGroupId = "GROUP_MREC_PREMIUM"
        )

        val normalConfig = BannerAdsConfiguration(
            nickname = "admob",
            adSdk = adNetwork,
            adUnitId = metadata?.getString(application.getString(StringResources.mrecAdUnitKey)) ?: "",
            customSize = CustomSize(width = 300, height = 250),
            amazonSlotGroupId = "GROUP_MREC_NORMAL"
        )

        return DefaultBannerFactory(
            configurations = listOf(premiumConfig, normalConfig),
            defaultNetworksOrder = bannerNetworkOrder,
            enableMibeFen = { mibeFenEnabled && mibeFenParams.checkMrecBanners },
            collapsible = false
        )
    }

    /**
     * Native units start with nativeNetworkOrder, which applyNativeSelection may later replace
     * from remote config.
     */
    private fun createNativeFactory(metadata: Bundle?): BaseNativeAdFactory {
        val adNetwork = NetworkType2.ADMOB

        val premiumConfig = AdUnitConfiguration(
            nickname = "admob_premium",
            networkType = adNetwork,
            adUnit = metadata?.getString(application.getString(StringResources.nativePremiumAdUnitKey)) ?: ""
        )

        val normalConfig = AdUnitConfiguration(
            nickname = "admob",
            networkType = adNetwork,
            adUnit = metadata?.getString(application.getString(StringResources.nativeAdUnitKey)) ?: ""
        )

        return NetworkNativeAdFactory(
            configurations = listOf(premiumConfig, normalConfig),
            networksOrder = nativeNetworkOrder,
            enableMibeFen = { mibeFenEnabled }
        )
    }

    /**
     * Turns a comma list into network names: " admob , admob_premium," gives [admob,
     * admob_premium]. An empty remote string splits into one empty item, which the filter drops,
     * so the order becomes an empty list. Errors are only logged and leave the previous order in
     * place.
     */
    private fun applyNativeSelection(config: FirebaseRemoteConfig) {
        try {
            nativeAdFactory.networksOrder = config
                .getString("HUAWEI_ADS_SELECT_NATIVES_V2")
                .split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        } catch (ex: Exception) {
            Timber.e(ex, "Error selecting natives")
        }
    }

    @Suppress("NAME_SHADOWING")
    private fun hasPremiumIds(metadata: Bundle?): Boolean {
        // With no metadata there can be no premium IDs. Otherwise the secondary premium banner ID
        // and the secondary banner ID must both be present and non-blank, and a missing or blank
        // value for either gives false.
        val metadata = metadata ?: return false

        val bannerId = metadata.getString(application.getString(StringResources.secondaryBannerPremiumAdUnitKey))
        val mrecId = metadata.getString(application.getString(StringResources.secondaryBannerAdUnitKey))
        return bannerId != null && bannerId.isNotBlank() && mrecId != null && mrecId.isNotBlank()
    }

    // Remote or in-app default values are used; anything else falls back to the built-in defaults.
    private fun loadMibeFenParams(): MibeFenParams {
        val apiKeyConfig = FirebaseRemoteConfig
            .getInstance()
            .getValue("MIBEFEN_PARAMS")
        return if (apiKeyConfig.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
            apiKeyConfig.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        ) {
            // A null result from fromJson also falls back to the default params.
            MibeFenParams.fromJson(apiKeyConfig.asString()) ?:
                MibeFenParams.getDefault()
        } else {
            MibeFenParams.getDefault()
        }
    }

    private fun loadFastAppOpenParams(): AppOpenFastParameters {
        val apiKeyConfig = FirebaseRemoteConfig
            .getInstance()
            .getValue("USE_FAST_APP_OPENS")
        return if (apiKeyConfig.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
            apiKeyConfig.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        ) {
            // An exception while parsing gives the default fast parameters, as does any
            // unsupported source.
            runCatching { AppOpenFastParameters.fromJson(apiKeyConfig.asString()) }
                .getOrDefault(AppOpenFastParameters.getDefault())
        } else {
            AppOpenFastParameters.getDefault()
        }
    }

    private fun isMibeFenConfigEnabled(): Boolean {
        val apiKeyConfig = FirebaseRemoteConfig
            .getInstance()
            .getValue("ENABLE_MIBEFEN")
        // Only remote or in-app default values are used. Any other source leaves MibeFen
        // disabled.
        return if (apiKeyConfig.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
            apiKeyConfig.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        ) {
            apiKeyConfig.asBoolean()
        } else {
            false
        }
    }

    /**
     * An unchanged JSON string returns the current caps without parsing again. A parse failure
     * returns an empty list, and because the string was already recorded, later loads of the same
     * string return the caps held then, which is that empty list once refreshRemoteConfig has
     * stored it. Other sources give an empty list and leave the recorded string untouched.
     */
    private fun loadFrequencyCaps(): List<RemoteFrequencyCap> {
        val capConfig = FirebaseRemoteConfig
            .getInstance()
            .getValue("INTERSTITIAL_FREQUENCY_CAPS")
        return if (capConfig.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
            capConfig.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        ) {
            runCatching {
                val capJson = capConfig.asString()
                // Parse only when the JSON changed, otherwise keep the current caps
                if (capJson != lastFrequencyCapsJson) {
                    lastFrequencyCapsJson = capJson
                    RemoteFrequencyCap.parseCaps(capJson)
                } else {
                    getInterstitialFrequencyCaps()
                }
            }.getOrDefault(emptyList())
        } else {
            emptyList()
        }
    }

    /**
     * Each order lists nicknames with premium first, matching the nickname fields of the
     * configurations built above.
     */
    private companion object {
        val defaultNetworkOrder = listOf("admob_premium", "admob")

        val bannerNetworkOrder = listOf("admob_premium", "admob")

        val nativeNetworkOrder = listOf("admob_premium", "admob")
    }

}
