/*
 * Adapts a Pangle native ad to the shared native handler. initNativeAd picks the format from the
 * ad's media type, installs a Pangle JSON extractor and builds the NativeAdController around a
 * PangleNativeAdapter. createNativeAdData then pairs the ad's tag_id with that controller's ad
 * data.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject

class PangleNativeHandler(
    mediationParams: MediationParams,
) :
    NativeAdHandlerBase<PAGNativeAd>(
        mediationParams,
        null,
    ) {

    override fun getNullValue(): Nothing? {
        return null
    }

    override fun createNativeAdData(nativeAd: PAGNativeAd, extractedData: JSONObject?): AdImpression {
        // A tag_id that is missing or not a String becomes null; the ad data is read from the
        // controller that initNativeAd assigns.
        return AdImpression(
            nativeAd.mediaExtraInfo?.get("tag_id") as? String,
            nativeAdController.adData
        )
    }

    override fun initNativeAd(nativeAd: PAGNativeAd) {
        // Only the video media type gives NATIVE_VAST; any other media type gives NATIVE_AD.
        val formatType =
            if (nativeAd.nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo)
                AdFormatType.NATIVE_VAST
            else AdFormatType.NATIVE_AD

        jsonExtractor = PagNativeJsonExtractor()

        val pagNativeAdController = NativeAdController(
            MediatorExtraData(
                AdSdk.PANGLE,
                nativeAd,
                AdFormat.NATIVE,
                nativeAd.mediaExtraInfo?.get("tag_id") as? String
            ),
            formatType,
            AdFormat.NATIVE,
            adapter = PangleNativeAdapter(nativeAd),
            null,
            eventBus = eventBus
        )

        // Replaces any previous controller, so data built afterwards belongs to this ad.
        nativeAdController = pagNativeAdController

    }
}
