/*
 * Lazily builds and caches the ad reference, listener and data holder that each subclass defines.
 * The first getAdRef call asks the subclass for its ad object, writes it back into the params and
 * weakly references the params' object. getListener and getDataHolder call ensureAdObject first,
 * so that reference exists before their factories run. reset releases the listener and clears all
 * three caches, so the next access rebuilds them.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

/**
 * Base class for handling ad network objects, listeners, and data holders.
 */
abstract class BaseAdNetworkHandler {

    companion object {
        var sharedExtras: Map<String, Any>? = null
    }

    private var adRef: WeakReference<Any>? = null

    private var dataHolder : AdAdapterPair? = null

    private var adListener: AdNetworkAdapter? = null

    abstract fun getAdObject(): Any?

    abstract fun createListener(): AdNetworkAdapter?

    abstract fun createDataHolder(): AdAdapterPair?

    abstract fun getParams(): AdNetworkParams

    open fun getAdSubtype(): String? {
        return null
    }

    open fun isReady(): Boolean {
        return false
    }

    fun getAdRef(): WeakReference<Any>? {
        if (adRef == null) {
            getAdObject()?.let {
                getParams().setAdObject(it)
            }
            // When getAdObject returns null, the params keep their existing object, and that
            // object is what gets referenced.
            adRef = WeakReference(getParams().adObject)
        }
        return adRef
    }

    open fun getDataHolder(): AdAdapterPair? {
        if (dataHolder == null) {
            ensureAdObject()
            dataHolder = createDataHolder()
        }
        return dataHolder
    }

    fun getListener(): AdNetworkAdapter? {
        if (adListener == null) {
            ensureAdObject()
            adListener = createListener()
        }
        return adListener
    }

    fun ensureAdObject(): Any {
        return getAdRef()?.get() ?: Any()
    }

    open fun setDataHolder(dataHolder: AdAdapterPair?) {
        this.dataHolder = dataHolder
    }

    open fun reset() {
        adRef?.clear()
        adRef = null
        adListener?.release()
        adListener = null
        setDataHolder(null)
    }
}
