/*
 * Wraps a mediated ad object for ActivityBoundAd. It holds the ad weakly, forwards load, release
 * and config reload to the extractor, and computes each property on every read from either the
 * extractor or mediatorExtraData. Extraction therefore happens only when onAdLoaded runs.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class MediatedAdWrapper(
    adObject: Any,
    private val classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    override val extractor: BaseMetaDataExtractor<Any?>,
    eventBus: EventBus2
) : ActivityBoundAd(classNameList, eventBus), AdWrapper {

    override val mediatorSdk: AdSdk
        get() = mediatorExtraData.mediatorSdk

    /**
     * This and extractedString both return the extractor's network name.
     */
    override val extractedValue: String?
        get() = extractor.getNetworkName()

    override val extractedString: String?
        get() = extractor.getNetworkName()

    override val eventData: CreativeType
        get() = extractor.getMediationType()

    override val format: AdFormatType
        get() = extractor.getFormat()

    override val networkName: String?
        get() = mediatorExtraData.networkName

    override val adUnitId: String
        get() = mediatorExtraData.adUnitId

    /**
     * Always BID_MACHINE, whatever mediatorSdk reports.
     */
    override val adSdk: AdSdk
        get() = AdSdk.BID_MACHINE

    override val adSize: AdSize2
        get() = mediatorExtraData.getAdSize(adFormat)

    /**
     * Null when the stored view is not a ViewGroup.
     */
    override val adView: ViewGroup?
        get() = mediatorExtraData.adView as? ViewGroup

    init {
        // A weak reference, so this wrapper does not keep the ad object from being garbage
        // collected.
        setViewRef(WeakReference(adObject))
    }

    override fun onAdLoaded(data: Any?) {
        // The data argument is ignored. When there is no view reference, nothing is extracted.
        viewRef?.let { extractor.extractFromAdView(it) }
    }

    override fun getAdId(objectToSearch: Any): String {
        // Ignores objectToSearch and returns whatever id the extractor has cached.
        return extractor.getData2()
    }

    override fun release() {
        // The base release runs first, then the extractor and mediator data are cleared.
        super.release()
        extractor.release()
        mediatorExtraData.release()
    }

    override fun reloadConfig() {
        extractor.reloadConfig()
    }

    override fun getAdObject(): Void? = null
}
