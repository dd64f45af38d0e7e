/*
 * Wraps a Bigo ad object for the mediation layer as both an ActivityBoundAd and an AdWrapper. The
 * ad-unit id, view, size and mediator identity come from MediatorExtraData. The ad string, format,
 * creative type and the remaining ad fields are read from the BigoAdData extractor. The ad object
 * itself is held only through a weak reference, which onAdLoaded passes to the extractor. The
 * release method tears all of this down.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class BigoAdHandler constructor(
    ad: Any,
    private val classNameList: List<String>?,
    val adFormat: AdFormat,
    val mediatorExtraData: MediatorExtraData,
    private var extractor: BigoAdData<Any>,
    eventBus: EventBus2,
) : ActivityBoundAd(classNameList, eventBus), AdWrapper {

    init {
        // Keeps the ad only weakly reachable, so this handler does not stop the ad object from
        // being garbage collected.
        viewRef = WeakReference(ad)
    }

    override fun runExtraction() {
        extractor.release3()
    }

    override fun getAdView(): ViewGroup? {
        return mediatorExtraData.adView as? ViewGroup
    }

    override fun getSdk(): AdSdk {
        return AdSdk.BIGO_ADS
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun getMediatorName(): String? {
        return mediatorExtraData.mediatorName
    }

    override fun extractAdString(objectToSearch: Any?): String? {
        return extractor.getData2()
    }

    override fun getAdInfo(): AdFormatType? {
        return extractor.getFormat()
    }

    override fun onAdLoaded(data: Any?) {
        // Does nothing once release has set viewRef to null. If the reference is still set, the
        // extractor gets the reference itself, not the ad, and must cope with a target that has
        // already been collected.
        viewRef?.let { reference ->
            extractor.loadFromAdView(reference)
        }
    }

    override fun getAdNetworkName(): String? {
        return extractor.getVersion()
    }

    override fun getAdId(): String? {
        return extractor.getNetworkName()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getExtractor(): MetaDataExtractor<Any> {
        return extractor
    }

    override fun getAdSize(): AdSize {
        return mediatorExtraData.getAdSize(adFormat)
    }

    /**
     * Returns an empty string, never null, for every Bigo ad.
     */
    override fun getDescription(): String {
        return ""
    }

    override fun getExtractorResult(): CreativeType? {
        return extractor.getMediationType()
    }

    /**
     * Runs the base release first, then nulls viewRef so later onAdLoaded calls are ignored, and
     * only then releases the mediator data and the extractor.
     */
    override fun release() {
        super.release()
        viewRef?.clear()
        viewRef = null
        mediatorExtraData.release()
        extractor.release()
    }
}
