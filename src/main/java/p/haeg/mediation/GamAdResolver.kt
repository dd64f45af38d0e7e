package p.haeg.mediation

import android.widget.FrameLayout
import com.mibefen.sdk.engine.AdSdk

/**
 * Handles retrieval and creation of GAM (Google Ad Manager) ad objects.
 */
class GamAdResolver(private val adNetworkParams: AdNetworkParams) : BaseAdNetworkHandler() {

    override val params: AdNetworkParams get() = adNetworkParams

    override val adObject: Any?
        get() = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.GAM -> resolveGamAd()
            else -> params.adObject
        }

    override fun createAdapter(): GamAdAdapter {
        return GamAdAdapter(params)
    }

    override fun createDataHolder(): Void? {
        return null
    }

    /**
     * Resolves the GAM ad object by searching for the FrameLayout it is hosted in.
     */
    fun resolveGamAd(): Any? {
        // The result comes from the FrameLayout search alone, with no fallback to params.adObject
        // as the other resolvers use.
        return ObjectFinder.findInstanceOf(
            FrameLayout::class.java,
            params.adObject,
            6
        )
    }
}
