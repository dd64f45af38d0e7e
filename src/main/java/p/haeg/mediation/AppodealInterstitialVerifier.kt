/*
 * Verifies an Appodeal interstitial ad. verifyAd first runs the base verification, then returns
 * DO_NOT_WAIT after telling the listener if getNotVerifyReason gives a reason for the network SDK.
 * Otherwise it builds MediatorExtraData for the ad, asks AdNetworkFactory2 for an ad network, and
 * stores that network in mediatorAd. It then hands the network the load data and returns the
 * network's own waiting status. notifyDisplayed later sends the display event to whatever
 * mediatorAd holds, so display events reach the network made by the last verifyAd that produced
 * one.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AppodealInterstitialVerifier(mediationParams: MediationParams) : AdVerifier(mediationParams) {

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

        // When a reason exists, the listener has already been told by reportNotVerified, so no
        // mediator data or ad network is built for this ad.
        if (reportNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null mediation unit id becomes an empty string because createMediatorData needs a
        // non-null id. The adContent passed as the third argument is ignored there and set again
        // inside apply.
        val mediatorData = createMediatorData(adObject, mediationUnitId ?: "", adContent)
            .apply {
                setAdContent(adContent)
                // The network creative id takes precedence. The mediation creative id is used only
                // when the network one is null.
                setCreativeId(adNetworkCid ?: mediationCid)
                setExtraData(extraData, this@AppodealInterstitialVerifier.mediationParams)
                setAdNetworkUnitId(adNetworkUnitId)
                setAdNetworkSdk(adNetworkSdk)
            }

        val adNetworkResult = AdNetworkFactory2.createAdNetwork(
            createAdNetworkParams(adObject, mediatorData, mediationEvent)
        )
        // This is overwritten on every call, so a null factory result clears any earlier network
        // and later notifyDisplayed calls do nothing.
        mediatorAd = adNetworkResult?.adNetwork
        mediatorAd?.let {
            it.onAdLoaded(adNetworkResult?.params?.adData)
            // let is inline, so this return leaves verifyAd itself, not just the lambda.
            return it.isAdNetworkDiagnosingOnlyOnDisplay
        }
        // This is reached only when the factory returned no network.
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Returns true whenever a reason exists, even if no listener is set. The report carries format
     * INTERSTITIAL, the SDK's id as Int, its name and the current time in milliseconds.
     */
    private fun reportNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        getNotVerifyReason(adNetworkSdk)?.let { notVerifiedReason ->
            listener?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                notVerifiedReason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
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
        // The base handling runs first, then the event goes to the stored network, if any.
        mediatorAd?.onAdDisplayed(adObject)
    }

    override fun createMediatorData(
        view: Any,
        unitId: String,
        excludedData: Any?
    ): MediatorExtraData {
        // The mediator is always APPODEAL and the format always INTERSTITIAL, whatever SDK
        // verifyAd was given; excludedData is unused.
        return MediatorExtraData(AdSdk.APPODEAL, view, AdFormat.INTERSTITIAL, unitId)
    }

}
