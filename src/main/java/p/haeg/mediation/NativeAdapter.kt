/*
 * Adapts Vungle native ads to the generic network handler. Under the listed mediators the Vungle
 * ad is built from the mediator's object; otherwise the raw object is used. The data holder pairs
 * a native view factory with a Vungle wrapper around that ad, and no listener is created.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class NativeAdapter(private val adNetworkParams: AdNetworkParams) :
    BaseAdNetworkHandler<AdAdapterPair>() {

    override fun getAdObject(): Any? = when (params.mediatorExtraData.mediatorSdk) {
        AdSdk.ADMOB, AdSdk.MAX, AdSdk.GAM -> VungleAdObjectFactory.createVungleAd(
            params.adObject,
            AdFormat.NATIVE,
            AdObjectType.VUNGLE_NATIVE_OBJECT
        )

        else -> params.adObject
    }

    override fun createListener(): Nothing? = null

    /**
     * ensureAdObject supplies the resolved ad object to the wrapper, and the second wrapper
     * argument is left null.
     */
    override fun createDataHolder(): AdAdapterPair = AdAdapterPair(
        NativeAdViewFactory(),
        VungleAdWrapper(
            ensureAdObject(),
            null,
            params.mediatorExtraData,
            AdFormat.NATIVE,
            VungleAdHandler(AdFormat.NATIVE),
            params.eventBus
        )
    )

    override val params: AdNetworkParams
        get() = adNetworkParams
}
