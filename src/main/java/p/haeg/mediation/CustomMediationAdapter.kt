/*
 * Verifier for custom mediation. After the base verify, it stops unless debug is not explicitly
 * off and the SDK has no unverified reason. It then builds MediatorExtraData tagged CUSTOM and
 * REWARDED and creates an ad network through the factory. It stores the network and its handler,
 * fires onAdLoaded and returns the handler's status. onAdShown forwards to that stored handler, so
 * verify must run first for showing to reach it.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class CustomMediationAdapter(
    mediationParams: MediationParams
) : AdVerifier(mediationParams) {
    override fun verify(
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
        super.verify(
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
        // Only an explicit isDebug of false stops here; a null config, debugConfig or isDebug lets
        // verification continue.
        if (AdCore.sdkConfiguration()?.debugConfig()?.isDebug?.not() == true) {
            Logger3.log("Custom Mediation Should Run Only On Debug")
            return VerificationStatus.DO_NOT_WAIT
        }
        // A non-null reason is reported as not verified and ends verification.
        if (reportIfNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        // Inside apply, extraData still names the parameter map, filtered by extraDataFilter; the
        // new local holds the MediatorExtraData passed on to the params.
        val extraData = createAdData(
            adObject,
            mediationUnitId.orEmpty(),
            adContent,
        ).apply {
            setAdContent(adContent)
            // Prefers the ad network creative id and falls back to the mediation one.
            setCreativeId(adNetworkCid ?: mediationCid)
            setExtraData(extraData, extraDataFilter)
            setAdNetworkUnitId(adNetworkUnitId)
            setAdNetworkSdk(adNetworkSdk)
        }
        val adNetworkRef = AdNetworkFactory2.instance.create(
            createAdNetworkParams(
                adObject,
                extraData,
                mediationEvent
            )
        )
        // Assigned even when null, which replaces any network stored by an earlier call.
        adControl = adNetworkRef
        if (adNetworkRef != null) {
            val adNetworkHandler = adNetworkRef.adNetworkHandler()
            ctEventListener = adNetworkHandler
            adNetworkHandler?.onAdLoaded(adNetworkRef.adNetworkView())
            // A non-null handler status is returned; otherwise the method falls through to
            // DO_NOT_WAIT.
            adNetworkHandler?.verificationStatus()?.let { return it }
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    private fun reportIfNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val unverifiedReason = getUnverifiedReason(adNetworkSdk)
        // Reports with AdFormat.REWARDED, the format createAdData uses, plus the SDK id, name and
        // current time in milliseconds.
        unverifiedReason?.let { dmaEventTrackingListener?.onAdNotVerified(adObject, AdFormat.REWARDED, unverifiedReason, adNetworkSdk.id, adNetworkSdk.getName(), System.currentTimeMillis()) }
        return unverifiedReason != null
    }

    override fun onAdShown(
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
        super.onAdShown(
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
        // Does nothing unless an earlier verify stored a handler.
        ctEventListener?.showAd(adObject)
    }

    /**
     * The third argument is not used; SDK and format are fixed to CUSTOM and REWARDED.
     */
    override fun createAdData(view: Any, unitId: String, excludedData: Any?): MediatorExtraData =
        MediatorExtraData(
            AdSdk.CUSTOM,
            view,
            AdFormat.REWARDED,
            unitId
        )
}
