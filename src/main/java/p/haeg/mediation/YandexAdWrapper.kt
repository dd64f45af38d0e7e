/*
 * Wraps a Yandex ad for the ActivityBoundAd base. The ad object is kept weakly in viewRef, ad
 * data, creative type and extractor format come from the extractor, and unit id, version, view and
 * mediator come from mediatorExtraData. getExtraData prefers the extractor's data2 and falls back
 * to the creative id. release runs the base release first, then clears the reference, the
 * extractor and the extra data.
 */
package p.haeg.mediation

import android.view.ViewGroup

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

internal class YandexAdWrapper(ad: Any, classNameList: List<String>, private val adFormat: AdFormat, private val mediatorExtraData: MediatorExtraData, private val extractor: BaseMetaDataExtractor<Any>, eventBus: EventBus2) : ActivityBoundAd(classNameList, eventBus), AdWrapper {

    init {
        // viewRef holds the ad object itself, so the wrapper does not keep the ad alive.
        viewRef = WeakReference(ad)
    }

    override fun createMetrics(): AdSize2 {
        return AdSize2(adFormat)
    }

    override fun startExtraction() {
        extractor.start()
    }

    override fun onAdLoaded(data: Any?) {
        // Passes the weak reference, not the ad, to the extractor, and ignores data. Nothing
        // happens after release has nulled viewRef.
        viewRef?.let {
            extractor.onAdLoaded(it)
        }
    }

    override fun getAdView(): ViewGroup? {
        return mediatorExtraData.adView as? ViewGroup
    }

    /**
     * Returns null when the extractor data is not a String, and returns the same value as
     * getRawAdData.
     */
    override fun getAdData(): String? {
        return extractor.data as? String
    }

    override fun getRawAdData(): String? {
        return extractor.data as? String
    }

    override fun getAdTag(): String? {
        return ""
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getExtraData(objectToSearch: Any?): String? {
        // An empty data2 falls back to the creative id, and a null creative id gives "". For
        // example, data2 "x" returns "x".
        return extractor.data2.ifEmpty { mediatorExtraData.getCreativeId(getMediatorSdk(), getAdSdk()) ?: "" }
    }

    override fun getAdStateInfo(): CreativeType {
        return extractor.mediationType
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.YANDEX
    }

    override fun getAdNetworkVersion(): String? {
        return mediatorExtraData.adNetworkVersion
    }

    override fun getExtractor(): MetaDataExtractor<Any> {
        return extractor
    }

    override fun getExtractorInfo(): ExtractorInfo {
        return extractor.format
    }

    override fun release() {
        // The base release runs before this wrapper's own fields are cleared.
        super.release()
        viewRef?.clear()
        viewRef = null
        extractor.release()
        mediatorExtraData.clear()
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }
}
