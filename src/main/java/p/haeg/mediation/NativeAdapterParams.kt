/*
 * Supplies the parts of a native-ad handler from the stored params: the ad object, a data holder
 * pairing a BidMachineNativeExtractor with a MediatedAdWrapper, and no listener.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class NativeAdapterParams(private val adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {
    override fun getParams(): AdNetworkParams =
        adNetworkParams

    /**
     * ADMOB, GAM and MAX views are wrapped by BannerFactory as NATIVE; other SDKs use the view
     * itself.
     */
    override fun getAdObject(): Any? = when (getParams().getMediatorExtraData().mediatorSdk) {
        AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
            BannerFactory.factory.create(
                AdFormat.NATIVE, getParams().getView()
            )
        }
        else -> {
            getParams().getView()
        }
    }

    override fun createDataHolder() = AdAdapterPair(
        BidMachineNativeExtractor(),
        MediatedAdWrapper(
            ensureAdObject(),
            null, AdFormat.NATIVE,
            getParams().getMediatorExtraData(),
            NativeAdDataProvider(), getParams().getEventBus()
        )

    )

    override fun createListener() = null
}
