/*
 * Verifies a mediated interstitial. After the base call it returns DO_NOT_WAIT if the SDK has a
 * not-verify reason. Otherwise it builds MediatorExtraData, asks AdNetworkFactory2 for a handler
 * and passes the view to that handler's listener. The listener is kept in adNetworkAdapter, so
 * onAdDisplayed reaches it only after verifyAd has stored one.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class InterstitialAdapter(mediationParams: MediationParams) : AdVerifier(mediationParams) {


    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediatorUnitId: String?,
        adNetworkUnitId: String?,
        mediatorCreativeId: String?,
        adNetworkCreativeId: String?,
        extraData: Map<*, *>?,
        mediationEvent: MediationEventListener?,
    ): VerificationStatus {

        super.verifyAd(
            adObject,
            adContent,
            adNetworkSdk,
            mediatorUnitId,
            adNetworkUnitId,
            mediatorCreativeId,
            adNetworkCreativeId,
            extraData,
            mediationEvent
        )

        isBlocked(adNetworkSdk, adObject).let {
            if (it) return VerificationStatus.DO_NOT_WAIT
        }

        // The override below does not use its third argument, so adContent is assigned here. The
        // creative id prefers the network's id over the mediator's, and a null mediator unit id
        // becomes an empty string.
        val mediatorExtraData =
            createVerificationData(adObject, mediatorUnitId ?: "", adContent).apply {
                this.adContent = adContent
                setCid(adNetworkCreativeId ?: mediatorCreativeId)
                setExtraData(extraData, isBiddingInMediatedMode)
                this.adUnitId = adNetworkUnitId
                this.adSdk = adNetworkSdk
            }

        val adNetworkHandler = AdNetworkFactory2.factory.create(
            createAdNetworkParams(
                adObject,
                mediatorExtraData,
                mediationEvent
            )
        )
        adNetworkAdapter = adNetworkHandler?.listener

        // With no listener from the factory, the method falls through to DO_NOT_WAIT.
        adNetworkAdapter?.let {
            it.onAdLoaded(
                adNetworkHandler?.getParams()?.getView()
            )
            return it.getVerificationStatus()
        }

        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Returns true whenever getNotVerifyReason gives a reason, even if mediationEvent is null and
     * nothing is reported. The report uses the class's mediationEvent property, not verifyAd's
     * parameter of that name.
     */
    fun isBlocked(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        getNotVerifyReason(adNetworkSdk)?.let {
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                it,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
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
        mediatorUnitId: String?,
        adNetworkUnitId: String?,
        mediatorCreativeId: String?,
        adNetworkCreativeId: String?,
        extraData: Map<*, *>?,
        displayMediationEvent: AdQualityListener?
    ) {
        super.onAdDisplayed(
            adObject,
            adContent,
            adNetworkSdk,
            mediatorUnitId,
            adNetworkUnitId,
            mediatorCreativeId,
            adNetworkCreativeId,
            extraData,
            displayMediationEvent
        )

        adNetworkAdapter?.notifyAdDisplayed(adObject)
    }

    /**
     * The SDK is fixed to XMEDIATOR and the format to INTERSTITIAL; verifyAd afterwards sets adSdk
     * to the network SDK.
     */
    override fun createVerificationData(
        view: Any,
        unitId: String?,
        excludedData: Any?
    ) = MediatorExtraData(
        AdSdk.XMEDIATOR,
        view,
        AdFormat.INTERSTITIAL,
        unitId
    )
}
