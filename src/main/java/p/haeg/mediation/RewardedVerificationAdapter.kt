/*
 * Verifies rewarded ads from a mediation callback and later forwards the display event. verifyAd
 * calls the base implementation and stops early when the SDK has a not-verify reason. Otherwise it
 * builds MediatorExtraData describing the ad, asks AdNetworkFactory2 for a network handler and
 * keeps that handler's listener as adapter. notifyDisplayed depends on this order: it only reaches
 * showAd on an adapter that an earlier verifyAd created.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Verifier adapter for rewarded ads
 */
internal class RewardedVerificationAdapter(
    mediationParams: MediationParams,
) : AdVerifier(mediationParams) {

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
            adObject = adObject,
            adContent = adContent,
            adNetworkSdk = adNetworkSdk,
            mediationUnitId = mediationUnitId,
            adNetworkUnitId = adNetworkUnitId,
            mediationCid = mediationCid,
            adNetworkCid = adNetworkCid,
            extraData = extraData,
            mediationEvent = mediationEvent
        )
        // When a not-verify reason was reported, DO_NOT_WAIT is returned before any handler is
        // built.
        if(reportNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT
        // A null mediation unit id becomes an empty string. The adContent serves both as excluded
        // data and, just below, as the creative id.
        val verificationData = createVerifier(
            view = adObject,
            unitId = mediationUnitId ?: "",
            excludedData = adContent
        ).apply {
            setCreativeId(creativeId = adContent)
            // The ad network's cid is preferred, with the mediation cid as the fallback.
            setMediationCid(adNetworkCid ?: mediationCid)
            setMediatorData(extraData, verificationListener)
            setAdNetworkUnitId(adNetworkUnitId)
            setAdSdk(adNetworkSdk)
        }
        // The handler is stored on the instance so that its adapter is still available when
        // notifyDisplayed runs.
        handler = AdNetworkFactory2.createNetworkHandler(
            createAdNetworkParams(
                ad = adObject,
                verificationData = verificationData,
                mediationEventListener = mediationEvent
            )
        )
        handler?.let { networkHandler ->
            adapter = networkHandler.listener
            // The adapter is told the ad loaded, using the handler's resolved ad object. Its
            // verification status becomes the result, or DO_NOT_WAIT when there is no adapter.
            adapter?.onAdLoaded(networkHandler.ensureAdObject())
            return adapter?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    private fun reportNotVerified(
        networkSdk: AdSdk,
        mediationAdObject: Any
    ): Boolean {
        // A non-null reason sends the not-verified event with the SDK's id as the auction id, its
        // name as the title and the current time. With no listener the event is dropped, but true
        // is still returned.
        getNotVerifyReason(networkSdk)?.let {
            mediationEventListener?.onAdNotVerified(
                adView = mediationAdObject,
                adFormat = AdFormat.REWARDED,
                reason = it,
                auctionId = networkSdk.id.toInt(),
                auctionTitle = networkSdk.name,
                timestamp = System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun notifyDisplayed(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<*, *>?,
        displayMediationEvent: AdQualityListener?
    ) {
        super.notifyDisplayed(
            adObject = adObject,
            adContent = adContent,
            adNetworkSdk = adNetworkSdk,
            mediationUnitId = mediationUnitId,
            adNetworkUnitId = adNetworkUnitId,
            mediationCid = mediationCid,
            adNetworkCid = adNetworkCid,
            extraData = extraData,
            displayMediationEvent = displayMediationEvent
        )
        adapter?.showAd(adObject)
    }

    override fun createVerifier(
        view: Any,
        unitId: String,
        excludedData: Any?
    ): MediatorExtraData = MediatorExtraData(
        sdk = AdSdk.GRAVITE,
        bannerView = view,
        adFormat = AdFormat.REWARDED,
        dspCreativeId = unitId
    )

}
