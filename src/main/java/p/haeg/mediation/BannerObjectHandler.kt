/*
 * Supplies banner ad objects to the base handler: under AdMob, GAM or MAX mediation the raw ad
 * goes through BannerFactory as a BANNER, and any other mediator gets the raw object unchanged;
 * listeners come from BannerHandlerFactory and no data holder is built.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BannerObjectHandler(private val params: AdNetworkParams) : BaseAdNetworkHandler() {

    override fun getAdObject(): Any? {
        return when (params.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
                getBannerObject()
            }
            else -> params.adObject
        }
    }

    private fun getBannerObject(): Any? {
        return BannerFactory.createBannerObject(
            AdFormat.BANNER,
            params.adObject
        )
    }

    override fun createListener(): BannerHandlerFactory {
        return BannerHandlerFactory(params)
    }

    override fun createDataHolder(): AdAdapterPair? {
        return null
    }

    override fun getParams(): AdNetworkParams = params
}
