/*
 * Wraps a myTarget ad object for the mediation layer as both an ActivityBoundAd and an AdWrapper.
 * The ad-unit id, view, size and mediator identity come from MediatorExtraData. The ad string,
 * format, ad id and creative type are read from the MyTargetAdData extractor. The ad object is
 * held through a weak reference that onAdLoaded passes to the extractor. The network name and
 * description are always null.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class MyTargetAdHandler constructor(
    adObject: Any,
    classNameList: List<String>?,
    val adFormat: AdFormat,
    val mediatorExtraData: MediatorExtraData,
    private var extractor: MyTargetAdData,
    eventBus: EventBus2
) : ActivityBoundAd(classNameList, eventBus), AdWrapper {

    init {
        // Holds the ad weakly, so this handler does not keep the ad object alive.
        viewRef = WeakReference(adObject)
    }

    override fun runExtraction() {
        extractor.release3()
    }

    override fun getAdView(): ViewGroup? {
        return mediatorExtraData.adView as? ViewGroup
    }

    override fun getSdk(): AdSdk {
        return AdSdk.MYTARGET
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
        // Runs whenever viewRef is set, which is from construction onward, since release here does
        // not clear it.
        viewRef?.let { reference ->
            extractor.loadFromAdView(reference)
        }
    }

    /**
     * The Nothing? return type means this override can only ever return null.
     */
    override fun getAdNetworkName(): Nothing? {
        return null
    }

    override fun getAdId(): String? {
        return extractor.getNetworkName()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    /**
     * Returns the extractor star-projected, so callers cannot pass it typed values.
     */
    override fun getExtractor(): MetaDataExtractor<*> {
        return extractor
    }

    override fun getAdSize(): AdSize {
        return mediatorExtraData.getAdSize(adFormat)
    }

    override fun getDescription(): Nothing? {
        return null
    }

    override fun getExtractorResult(): CreativeType? {
        return extractor.getMediationType()
    }

    /**
     * Runs the base release first, then releases the extractor and afterwards the mediator data.
     * The weak ad reference is left as it is.
     */
    override fun release() {
        super.release()
        extractor.release()
        mediatorExtraData.release()
    }

}
