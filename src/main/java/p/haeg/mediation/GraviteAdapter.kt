/*
 * Verifies interstitial ads for the GRAVITE SDK. After the base verifier runs, it either reports
 * why verification is skipped or wraps the ad in extra data. It then builds a network handler from
 * that data and passes the handler's ad object to the handler's listener as loaded. The handler
 * and listener are stored in inherited fields. onAdDisplayed forwards display events to that same
 * listener, so verifyAdObject has to run first.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class GraviteAdapter(mediationParams: MediationParams) : AdVerifier(mediationParams) {


    override fun verifyAdObject(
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
        super.verifyAdObject(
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

        // When a not-verify reason exists, the listener is told and DO_NOT_WAIT is returned.
        if (shouldSkipVerification(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        // A missing mediation unit id becomes an empty string. The network cid is used before the
        // mediation cid.
        return createAdView(adObject, mediationUnitId ?: "", adContent).apply {
                setAdContent(adContent)
                setCid(adNetworkCid ?: mediationCid)
                setExtraData(extraData, extraDataParams)
                setAdNetworkUnitId(adNetworkUnitId)
                setAdNetworkSdk(adNetworkSdk)
            }.run {
                // Each call replaces the stored handler and listener. The listener's
                // isAdNetworkDiagnosingOnlyOnDisplay becomes the result, and DO_NOT_WAIT is
                // returned when there is no listener.
                adNetworkHandler = AdNetworkFactory2.create(createAdNetworkParams(adObject, this, mediationEvent))
                adNetworkAdapter = adNetworkHandler?.getListener()
                adNetworkAdapter?.let {
                    it.onAdLoaded(adNetworkHandler?.ensureAdObject())
                    it.isAdNetworkDiagnosingOnlyOnDisplay
                }
            } ?: VerificationStatus.DO_NOT_WAIT

    }

    private fun shouldSkipVerification(
        adNetworkSdk: AdSdk,
        adObject: Any
    ): Boolean {
        // The reason is passed to the listener along with the SDK id, its name and the current
        // time. The method returns true even when no listener is set.
        getNotVerifyReason(adNetworkSdk)?.run {
            mediationEventListener?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                this,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun onAdDisplayed(
        adObject: Any, adContent: String?,
        adNetworkSdk: AdSdk, mediationUnitId: String?,
        adNetworkUnitId: String?, mediationCid: String?,
        adNetworkCid: String?, extraData: Map<*, *>?,
        displayMediationEvent: AdQualityListener?
    ) {
        super.onAdDisplayed(
            adObject,
            adContent,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            displayMediationEvent
        )
        // Nothing is forwarded unless verifyAdObject has stored a listener.
        adNetworkAdapter?.onAdDisplayed(adObject)

    }

    override fun createAdView(
        view: Any,
        unitId: String,
        excludedData: Any?
    ): MediatorExtraData {
        // excludedData is ignored, and the format is always INTERSTITIAL.
        return MediatorExtraData(AdSdk.GRAVITE, view, AdFormat.INTERSTITIAL, unitId)
    }

}
