/*
 * Adapter factory that holds a details chooser and a bidder UUID, but whose createAdapter always
 * returns null.
 */
package p.haeg.mediation

class BiddingNetworkAdapter(
    val detailsTypeChooser: DetailsTypeChooser?,
    val bidderUUID: String
) : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter? = null
}
