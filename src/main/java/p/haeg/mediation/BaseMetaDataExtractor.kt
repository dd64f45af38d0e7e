/*
 * Gives MetaDataExtractor implementations neutral defaults (null strings and format, UNKNOWN
 * source and mediation type, no bidding), so subclasses override only what their network provides
 * but must still implement getData2 and release.
 */
package p.haeg.mediation

abstract class BaseMetaDataExtractor<out T> : MetaDataExtractor<T> {
    override fun getPlacement(): String? {
        return null
    }

    override fun getAdSource(): AdDataType {
        return AdDataType.UNKNOWN
    }

    override fun getMediationType(): CreativeType {
        return CreativeType.UNKNOWN
    }

    override fun getCreativeId(adView: Any?) : String? {
        return null
    }

    override fun getNetworkName(): String? {
        return null
    }

    override fun getFormat(): AdFormatType? {
        return null
    }

    override fun getVersion(): String? {
        return null
    }

    override fun isBidding(): Boolean {
        return false
    }

    abstract override fun getData2(): String

    abstract override fun release()
}
