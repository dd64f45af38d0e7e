/*
 * Verifies Appodeal-mediated banner ads. verifyAd runs the base verification first. Then it either
 * reports the ad as not verified, or builds MediatorExtraData, creates a handler through
 * AdNetworkFactory2, keeps the handler's listener as adNetworkAdapter and sends it the load event.
 * verifyDisplayedAd later forwards the shown ad to that same adapter, so it depends on verifyAd
 * having set one.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AppodealMediationAdapter(mediationParams: MediationParams) :
    AdVerifier(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<*, *>?,
        mediationEvent: MediationEventListener?,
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
        // notifyNotVerified returns true after sending onAdNotVerified. That path skips handler
        // creation and leaves adNetworkHandler and adNetworkAdapter as they were.
        if (!notifyNotVerified(adNetworkSdk, adObject)) {

            // A null mediation unit id becomes an empty string. adContent is passed as
            // excludedData, which createAdNetworkData does not use.
            val mediatorData = createAdNetworkData(adObject, mediationUnitId ?: "", adContent)
            mediatorData.setAdContent(adContent)
            // The network cid wins over the mediation cid whenever it is non-null.
            mediatorData.setCid(adNetworkCid ?: mediationCid)
            mediatorData.setExtraData(extraData, verifyConfig)
            mediatorData.setAdNetworkUnitId(adNetworkUnitId)
            mediatorData.setAdNetworkSdk(adNetworkSdk)

            adNetworkHandler = AdNetworkFactory2.create(
                getAdNetworkParams(
                    adObject,
                    mediatorData,
                    mediationEvent
                ),
            )

            adNetworkAdapter = adNetworkHandler?.listener

            // Nothing runs if the factory gave no handler or the handler has no listener.
            adNetworkAdapter?.onAdLoaded(adNetworkHandler?.ensureAdObject())

            // Falls back to DO_NOT_WAIT when no adapter exists or it returns null.
            verificationStatus = adNetworkAdapter?.getVerificationStatus()
                ?: VerificationStatus.DO_NOT_WAIT

        } else {
            verificationStatus = VerificationStatus.DO_NOT_WAIT
        }

        return verificationStatus
    }

    override fun verifyDisplayedAd(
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
        super.verifyDisplayedAd(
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
        // No effect while adNetworkAdapter is null, for example before any successful verifyAd.
        adNetworkAdapter?.onViewReady(adObject)
    }

    private fun notifyNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val reason = getNotVerifiedReason(adNetworkSdk)
        return if (reason != null) {
            // Reports through the inherited mediationEventListener, not through the mediationEvent
            // argument of verifyAd. The SDK id is narrowed with toInt.
            mediationEventListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                reason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            true
        } else {
            false
        }
    }

    override fun createAdNetworkData(
        view: Any,
        unitId: String?,
        excludedData: Any?,
    ): MediatorExtraData {
        // Always tags the data as an Appodeal banner, whatever adNetworkSdk actually served the
        // ad.
        return MediatorExtraData(
            AdSdk.APPODEAL,
            view,
            AdFormat.BANNER,
            unitId
        )
    }
}
