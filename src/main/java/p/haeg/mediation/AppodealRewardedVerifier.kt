/*
 * Verifies Appodeal rewarded ads for mediation and forwards display events. verifyAd first runs
 * the base verification. It returns DO_NOT_WAIT early when a not-verified reason exists. Otherwise
 * it builds MediatorExtraData, creates a network handler through AdNetworkFactory2 and stores both
 * the handler and its adapter in fields. onAdDisplayed reaches the ad only through that stored
 * adapter, so a display notification needs an earlier verifyAd call that produced one.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AppodealRewardedVerifier(mediationParams: MediationParams) : AdVerifier(mediationParams) {


    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: MutableMap<*, *>?,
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
        // A non-null reason has already been sent to the listener, so no ad data is built.
        if (notifyIfNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT
        val adnMediatorExtraData = createAdData(adObject, mediationUnitId ?: "", adContent)
        // createAdData does not use its excludedData argument, so adContent is set here directly.
        adnMediatorExtraData.excludedData = adContent
        // Falls back to the mediation creative id when the network's own id is null.
        adnMediatorExtraData.adNetworkCid = adNetworkCid ?: mediationCid
        adnMediatorExtraData.setExtrasAndFilter(extraData, adFlags)
        adnMediatorExtraData.adNetworkUnitId = adNetworkUnitId
        adnMediatorExtraData.adNetworkSdk = adNetworkSdk
        val baseAdNetworkHandler = AdNetworkFactory2.instance.createAdNetwork(
            createAdNetworkParams(adObject, adnMediatorExtraData, mediationEvent)
        )
        this.baseAdNetworkHandler = baseAdNetworkHandler

        if (baseAdNetworkHandler != null) {
            val adapter = baseAdNetworkHandler.adapter
            adNetworkAdapter = adapter
            if (adapter != null) {
                adapter.onAdLoaded(baseAdNetworkHandler.adView)
                // The adapter's status decides whether the caller waits; a null status counts as
                // DO_NOT_WAIT.
                return adapter.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
            }
        }

        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdDisplayed(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: MutableMap<*, *>?,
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
        adNetworkAdapter?.notifyAdDisplayed(adObject)
    }

    /**
     * Always reports Appodeal and rewarded, whatever object is passed in; excludedData is not
     * read.
     */
    override fun createAdData(
        view: Any,
        unitId: String,
        excludedData: Any?
    ): MediatorExtraData {
        val adNetwork = AdSdk.APPODEAL
        val format = AdFormat.REWARDED
        return MediatorExtraData(
            adSdk = adNetwork,
            adNetworkAdObject = view,
            adFormat = format,
            adUnit = unitId
        )
    }


    /**
     * Returns true after notifying mediationEventListener when getNotVerifyReason yields a reason.
     * The SDK id is sent as an Int with the current time. If the listener is null, true is still
     * returned with no notification.
     */
    fun notifyIfNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val notVerifiedReason = getNotVerifyReason(adNetworkSdk)
        if (notVerifiedReason != null) {
            mediationEventListener?.onAdNotVerified(
                adMonetizationObject = adObject,
                adFormat = AdFormat.REWARDED,
                notVerifiedAdReason = notVerifiedReason,
                adNetwork = adNetworkSdk.id.toInt(),
                adNetworkPrettyName = adNetworkSdk.getName(),
                ts = System.currentTimeMillis()
            )
            return true
        }
        return false
    }
}
