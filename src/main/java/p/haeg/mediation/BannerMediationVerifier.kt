/*
 * Verifies mediated banner ads by building per-ad data and handing it to an adapter created by
 * AdNetworkFactory2. verifyAd first runs the base verification, then skips the ad if a not-verify
 * reason exists; otherwise it fills a MediatorExtraData, creates a handler and its listener, and
 * sends onAdLoaded. The handler and adapter are kept in fields, so reportAdDisplayed only reaches
 * an adapter after verifyAd has created one.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BannerMediationVerifier(
    mediationParams: MediationParams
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
    ): VerificationStatus? {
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

        var verificationStatus: VerificationStatus? = null

        // A non-verifiable ad gets no adapter and falls through to DO_NOT_WAIT below.
        if (!isNotVerifiable(
                adNetworkSdk,
                adObject
            )
        ) {
            // A null mediation unit id is passed as an empty string.
            val data: MediatorExtraData =
                createAdData(
                    adObject,
                    mediationUnitId ?: "",
                    adContent
                )
            data.updateAdContent(adContent)
            // The ad network's creative id takes precedence, and the mediation creative id is used
            // only when it is null.
            data.updateCreativeId(adNetworkCid ?: mediationCid)
            data.updateExtraData(
                extraData, extraDataSettings
            )
            data.updateAdNetworkUnitId(adNetworkUnitId)
            data.updateAdNetworkSdk(adNetworkSdk)

            // Stored in fields so that reportAdDisplayed later forwards the display to this same
            // adapter.
            adNetworkHandler = AdNetworkFactory2.create(
                createAdNetworkParams(
                    adObject, data, mediationEvent
                )
            )
            adNetworkAdapter = adNetworkHandler?.listener
            adNetworkAdapter?.let { listener ->
                listener.onAdLoaded(adNetworkHandler?.ensureAdObject())
                // The status is read after onAdLoaded, so it reflects whatever the listener set
                // while handling the load.
                verificationStatus = listener.verificationStatus
            }
        }

        // Null here means the ad was not verifiable, no adapter was created, or the listener gave
        // no status; in each case the caller gets DO_NOT_WAIT.
        if (verificationStatus == null) {
            verificationStatus = VerificationStatus.DO_NOT_WAIT
        }

        return verificationStatus
    }

    /**
     * Returns true only when getNotVerifyReason yields a reason, which is then reported as a
     * banner not-verified event with the SDK's id and name and the current time.
     */
    fun isNotVerifiable(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        getNotVerifyReason(adNetworkSdk)
            ?.let {
                mediationEventListener?.onAdNotVerified(
                    adObject,
                    AdFormat.BANNER,
                    it,
                    adNetworkSdk.getId(),
                    adNetworkSdk.getName(),
                    System.currentTimeMillis()
                )
                return true
            }
        return false
    }

    override fun reportAdDisplayed(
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
        super.reportAdDisplayed(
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
        // No effect if verifyAd never created an adapter for this verifier.
        adNetworkAdapter?.onAdDisplayed(adObject)
    }

    /**
     * The result is tagged with GRAVITE as the SDK and BANNER as the format, and carries the view
     * and unit id.
     */
    fun createAdData(
        view: Any,
        unitId: String?,
        excludedData: Any?,
    ): MediatorExtraData {
        return MediatorExtraData(
            AdSdk.GRAVITE, view,
            AdFormat.BANNER, unitId
        )
    }
}
