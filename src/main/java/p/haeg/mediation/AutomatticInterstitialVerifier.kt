/*
 * Verifies Automattic interstitial ads along the same path as the banner verifiers. It runs the
 * base checks and skips excluded SDKs with an onAdNotVerified report. Otherwise it builds
 * INTERSTITIAL MediatedAdData, creates a handler through AdNetworkAdapterFactory2, and hands the
 * load to the handler's listener. Unlike the AdMost verifier, it keeps only the listener and not
 * the handler, and it passes the handler's raw params.adObject to onAdLoaded. onAdDisplayed
 * forwards to that stored listener, so it does nothing until verifyAd has produced one.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AutomatticInterstitialVerifier(mediationParams: MediationParams) : AdVerifier(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<*, *>?,
        mediationEvent: MediationEventListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adContent,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            mediationEvent
        )
        // A non-null reason from getNotVerifyReason ends verification early with DO_NOT_WAIT.
        if (shouldSkipVerification(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        val mediatedAdData = createMediatorExtraData(adObject, mediationUnitId ?: "", adContent).apply {
            setAdContent(adContent)
            // The network creative id takes priority, for example "net-1" over "med-9". The
            // mediation id fills in only when the network id is null.
            setCreativeId(adNetworkCid ?: mediationCid)
            setExtraData(extraData, config)
            setAdNetworkUnitId(adNetworkUnitId)
            setAdNetworkSdk(adNetworkSdk)
        }

        val adNetworkHandler = AdNetworkFactory2.createAdNetwork(
            createAdNetworkParams(
                adObject,
                mediatedAdData,
                mediationEvent
            )
        )
        // Only the listener is stored. The handler itself is not kept on this verifier.
        adNetworkAdapter = adNetworkHandler?.listener
        return adNetworkAdapter?.let {
            // The raw params.adObject is passed, with no ensureAdObject step.
            it.onAdLoaded(adNetworkHandler?.params?.adObject)
            it.isAdNetworkDiagnosingOnlyOnDisplay
        } ?: VerificationStatus.DO_NOT_WAIT
    }

    fun shouldSkipVerification(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val notVerifyReason = getNotVerifyReason(adNetworkSdk)
        if (notVerifyReason != null) {
            // The event is reported as INTERSTITIAL, and the SDK id is narrowed to Int.
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                notVerifyReason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }
    override fun onAdDisplayed(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<*, *>?,
        displayMediationEvent: AdQualityListener?,
    ) {
        super.onAdDisplayed(adObject, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, displayMediationEvent)
        // This stays silent when verifyAd never created an adapter.
        adNetworkAdapter?.onAdDisplayed(adObject)
    }

    /**
     * excludedData is unused. The data is always tagged AUTOMATTIC and INTERSTITIAL.
     */
    fun createMediatorExtraData(view: Any, unitId: String, excludedData: Any?): MediatedAdData {
        val mediationSdk = AdSdk.AUTOMATTIC
        val adFormat = AdFormat.INTERSTITIAL
        val adUnitId = unitId
        val data = view
       return MediatedAdData(mediationSdk, data, adFormat, adUnitId)
    }
}
