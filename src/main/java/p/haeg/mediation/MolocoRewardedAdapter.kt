/*
 * Adds verification to a rewarded ad from AdSdk.MOLOCO. The base adapter receives a FeatureManager
 * that names the SDK's VAST and MRAID activity classes and carries an MRAID player config. The
 * init block loads the config and then calls initializeAd. When the ad loads, sendJsEvent looks
 * for the ad's WebView and fires a JS event in it. If no WebView is found, the status becomes
 * WAIT_FOR_DIAGNOSING and the mediator callback is told the ad will be validated on display. The
 * next onActivityReady then sends the display event against the activity.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.Y

internal class MolocoRewardedAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter(adNetworkParams, createParams(adNetworkParams), false) {

    /**
     * Stays unassigned when ConfigManager2 holds no MolocoRewardedConfig, so sendJsEvent checks
     * isInitialized before reading it.
     */
    private lateinit var config: MolocoRewardedConfig
    /**
     * Starts at DO_NOT_WAIT and changes only in notifyVerificationPending; getVerificationStatus
     * reports it.
     */
    private var verificationStatus = VerificationStatus.DO_NOT_WAIT

    init {
        // Config is loaded before initializeAd, since sendJsEvent reads the lateinit config when
        // it has been assigned.
        loadConfig()
        initializeAd(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun onAdViewReady(adView: Any?, mediatorExtraData: MediatorExtraData?) {

        // If any of the three values is missing, adController is left as it was.
        val adViewCache = adView ?: return
        val extraData = mediatorExtraData ?: return
        val adms = params.adData as? HtmlVastAdMarkup ?: return

        adController = MolocoAd(
            adViewCache,
            adsManager()?.getModifiedConfig()?.activities,
            AdFormat.REWARDED,
            extraData,
            adms,
            eventBus
        )
    }

    override fun onActivityReady(activity: Activity?) {
        super.onActivityReady(activity)
        // With a null activity, nothing is sent or posted.
        activity?.let {
            if (verificationStatus == VerificationStatus.WAIT_FOR_DIAGNOSING) {
                sendJsEvent(activity)
            }
            eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, it)
        }
    }

    override fun onAdDestroyed() {
        this.adController.destroy()
    }

    override fun getVerificationStatus() = verificationStatus

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Two routes lead to the pending state: no view at all, or the extractor passing a null
        // WebView to the callback.
        adNetworkView?.let {
            sendJsEvent(adNetworkView, "onAdLoaded") {
                if (it == null) notifyVerificationPending()
            }
        } ?: run {
            notifyVerificationPending()
        }
    }

    private fun sendJsEvent(
        extractFrom: Any?,
        eventFunctionName: String = "onAdDisplayed",
        resultCallback: ((WebView?) -> Unit)? = null
    ) {
        val extractor = createWebViewExtractor()
        // The md value falls back to 6 both when config is unassigned and when its details.md is
        // null.
        extractor.extract(
            ScriptCallRequest(
                scope = params.coroutineScope,
                adObjectType = AdObjectType.MOLOCO_REWARDED_MRAID_WEBVIEW,
                objectToExtractFrom = extractFrom,
                md = (if (::config.isInitialized) config.details.md else null) ?: 6,
                jsWrapperFlow = jsWrapperFlow,
                adapterClass = MolocoRewardedAdapter::class.java,
                eventFunctionName = eventFunctionName,
                resultCallback = resultCallback
            )
        )
    }

    /**
     * The status is set before the callback so that a later onActivityReady retries with the
     * display event. The dispatcher call is skipped when callbackDispatcher is null.
     */
    private fun notifyVerificationPending() {
        verificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING
        params.callbackDispatcher?.onAdNotVerified(
            params.mediatorExtraData.mediatorName,
            AdFormat.REWARDED,
            AdSdk.MOLOCO,
            params.mediatorExtraData.adUnitId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            params.adNetworkData,
            params.adListener
        )
    }

    private fun loadConfig() {
        (ConfigManager2.getInstance()
            .getConfig(AdSdk.MOLOCO, AdFormat.REWARDED) as? MolocoRewardedConfig)?.let { config = it }
    }

    private companion object {

        /**
         * Runs as a superclass constructor argument, before the instance exists, so it can use
         * only the params passed in.
         */
        fun createParams(adNetworkParams: AdNetworkParams): FeatureManager {
            return FeatureManager(
                FeatureManagerParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.coroutineScope,
                    AdSdk.MOLOCO,
                    listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
                    ),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    createPlayerConfig(adNetworkParams)
                )
            )
        }

        /**
         * The preference key is the enum name plus a suffix, for example
         * MOLOCO_REWARDED_EXOPLAYERMraid_Pref_Key.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): PlayerFeatureConfig {
            val playerType = AdObjectType.MOLOCO_REWARDED_EXOPLAYER
            return PlayerFeatureConfig(
                PlayerConfigParams(
                    AdSdk.MOLOCO,
                    AdFormat.REWARDED,
                    AdContentType.MRAID,
                    adNetworkParams.coroutineScope,
                    playerType,
                    Y.a(),
                    Y.c(),
                    playerType.name + "Mraid_Pref_Key",
                    PlayerConfigOwner.AD
                )
            )
        }
    }
}
