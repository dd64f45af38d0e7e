/*
 * Adapts Moloco interstitial ads to the shared network adapter. The companion builds the feature
 * manager, with the Moloco display activity names and a VAST player tracker, before the base class
 * is constructed. The init block then loads the Moloco interstitial config and hands the ad object
 * to initAdData. prepareAdView builds the MolocoAd from the shown view and a metadata extractor,
 * and reset reloads the config.
 */
package p.haeg.mediation

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import kotlinx.coroutines.Y

class MolocoInterstitialAdapter(
	adNetworkParams: AdNetworkParams
) : BaseAdNetworkAdapter(adNetworkParams, createParams(adNetworkParams)) {

	/**
	 * Null when no Moloco interstitial config exists or the config is of another type, since
	 * fetchMolocoAd uses a safe cast.
	 */
	private var molocoAd: MolocoInterstitialConfig? = null

	/**
	 * molocoAd is declared above this block, so its null initializer runs first and does not wipe
	 * the fetched config.
	 */
	init {
		fetchMolocoAd()
		initAdData(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
	}

	override fun prepareAdView(adView: Any?, dataFromPublisher: MediatorExtraData?) {
		// If either argument is missing, adData is left unchanged.
		if (adView == null) return
		if (dataFromPublisher == null) return

		// Reads metadata from the held view when there is one; otherwise it reads from the ad
		// markup described by the Moloco config.
		val baseMetaExtractor: BaseMetaDataExtractor<Any> =
			if (getAdHolder().hasAdView()) {
				AdViewReference<Any>().apply {
					loadFromAdView(WeakReference(getAdHolder().getAdView()))
				}
			} else {
				HtmlVastAdMarkup<MolocoInterstitialConfig, Any>(
					molocoAd,
					AdObjectType.MOLOCO_INTERSTITIAL_DATA
				)
			}

		val displayActivityClassNames = getFeatureManager()?.featuresParams?.displayActivityClassNames
		adData = MolocoAd(
			molocoAdObject = adView,
			displayActivityClassNames = displayActivityClassNames,
			adFormat = AdFormat.INTERSTITIAL,
			dataFromPublisher = dataFromPublisher,
			metaDataExt = baseMetaExtractor,
			eventManager = getEventManager()
		)
	}

	override fun attachView(adView: Any?) {
		trackAdView(adView)
	}

	override fun onActivityAttached(activity: Activity) {
		super.onActivityAttached(activity)
		// Runs after the base handling, so the player data event reaches listeners together with
		// the attached activity.
		getEventManager().onEvent(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
	}

	override fun reset() {
		super.reset()
		fetchMolocoAd()
	}

	override fun getVerificationStatus(): VerificationStatus {
		return VerificationStatus.DO_NOT_WAIT
	}

	private fun fetchMolocoAd() {
		molocoAd = ConfigManager2.getInstance()
			.getAdNetworkConfig(AdSdk.MOLOCO, AdFormat.INTERSTITIAL) as? MolocoInterstitialConfig
	}

	companion object {
		private fun createParams(adNetworkParams: AdNetworkParams): FeatureManager {
			return FeatureManager(
				FeaturesParams(
					eventManager = adNetworkParams.eventManager,
					coroutineScope = adNetworkParams.coroutineScope,
					mediationNetwork = AdSdk.MOLOCO,
					displayActivityClassNames = listOf(
						"com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
						"com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
					),
					adFormat = AdFormat.INTERSTITIAL,
					mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
					adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
					playerParams = createPlayerConfig(adNetworkParams)
				)
			)
		}

		private fun createPlayerConfig(adNetworkParams: AdNetworkParams): ExoPlayerVolumeTracker {
			return ExoPlayerVolumeTracker(
				playerParams = PlayerParams(
					mediationNetwork = AdSdk.MOLOCO,
					adFormat = AdFormat.INTERSTITIAL,
					adDataType = AdDataType.VAST,
					coroutineScope = adNetworkParams.coroutineScope,
					adObjectType = AdObjectType.MOLOCO_INTERSTITIAL_EXOPLAYER,
					defaultDispatcher = Y.a(),
					ioDispatcher = Y.c(),
					prefKey = AdObjectType.MOLOCO_INTERSTITIAL_EXOPLAYER.name + "_Pref_Key",
					playerConfigOwner = PlayerConfigOwner.AD
				)
			)
		}
	}
}
