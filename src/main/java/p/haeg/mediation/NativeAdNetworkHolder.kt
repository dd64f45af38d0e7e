/*
 * Holds network params and a replaceable AdAdapterPair. The ad object is the params' object
 * unchanged, dataHolder returns whatever setDataHolder last stored or else the constructor value,
 * and no adapter is created.
 */
package p.haeg.mediation

class NativeAdNetworkHolder(
    private val adNetworkParams: AdNetworkParams, nativeDetails: AdAdapterPair?
) : BaseAdNetworkHandler() {

    private var nativeDetails: AdAdapterPair? = nativeDetails

    override fun setDataHolder(g: AdAdapterPair?) {
        this.nativeDetails = g
    }

    override fun createDataHolder(): AdAdapterPair? {
        return dataHolder
    }

    override val adObject: Any?
        get() = adNetworkParams.adObject

    override val params: AdNetworkParams get() = adNetworkParams

    override val dataHolder: AdAdapterPair? get() = nativeDetails

    override fun createAdapter(): Void? {
        return null

    }
}
