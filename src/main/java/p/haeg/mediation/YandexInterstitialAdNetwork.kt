/*
 * Verifies a Yandex interstitial for the mediation layer. verifyAd runs the base checks and
 * returns DO_NOT_WAIT if a not-verifiable reason exists. Otherwise it fills a MediatorExtraData
 * record, builds an ad network handler from it, and reports the load to the handler's listener,
 * whose verification status becomes the result. notifyDisplay later tells that same listener to
 * show the ad, so it only acts after a verifyAd call that produced a listener.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class YandexInterstitialAdNetwork(mediationParams: MediationParams) : AdVerifier(mediationParams) {
    override fun verifyAd(
        adObject: Any,
        payloadJson: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        excludedData: MutableMap<String?, String?>?,
        displayMediationEvent: MediationEventListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            payloadJson,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            excludedData,
            displayMediationEvent
        )
        // A not-verifiable reason also fires onAdNotVerified with the current time, so the
        // listener gets an event in addition to the DO_NOT_WAIT result.
        if (isNotVerifiable(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT
        // A null mediation unit id becomes an empty string. payloadJson is passed along but
        // createAdData ignores it.
        val data = createAdData(adObject, mediationUnitId.orEmpty(), payloadJson)
        data.setAdContent(payloadJson)
        // The network's cid is used when present; the mediation cid is only the fallback for null.
        data.setAdNetworkCid(adNetworkCid ?: mediationCid)
        data.setExtraData(excludedData, verifyConfig)
        data.setAdNetworkUnitId(adNetworkUnitId)
        data.setAdSdk(adNetworkSdk)
        // Handler and adapter are kept in fields so notifyDisplay can reach the adapter later.
        adNetworkHandler = AdNetworkFactory.createAdNetwork(
            createAdNetworkParams(
                adObject, data, displayMediationEvent
            )
        )
        adNetworkAdapter = adNetworkHandler?.getListener()
        // DO_NOT_WAIT is also the result when the factory yields no handler or the handler has no
        // listener.
        adNetworkAdapter?.let {
            it.onAdLoaded(adNetworkHandler?.ensureAdObject())
            return it.verificationStatus
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    fun isNotVerifiable(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        return getNotVerifiableReason(adNetworkSdk)?.let {
            mediatorEventListener?.onAdNotVerified(
                adObject, AdFormat.INTERSTITIAL, it, adNetworkSdk.id, adNetworkSdk.name, System.currentTimeMillis()
            )
            true
        } ?: false
    }

    override fun createAdData(
        view: Any, unitId: String?, excludedData: Any?
    ): MediatorExtraData {
        // Ignores excludedData and fixes the SDK and format regardless of the caller's
        // adNetworkSdk; verifyAd sets the SDK again afterwards.
        return MediatorExtraData(AdSdk.YANDEX, view, AdFormat.INTERSTITIAL, unitId)
    }


    override fun notifyDisplay(
        adObject: Any,
        payloadJson: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        excludedData: MutableMap<String?, String?>?,
        displayMediationEvent: AdQualityListener?
    ) {
        super.notifyDisplay(
            adObject,
            payloadJson,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            excludedData,
            displayMediationEvent
        )
        // Does nothing if no adapter was created by an earlier verifyAd call.
        adNetworkAdapter?.showAd(adObject)
    }
}
