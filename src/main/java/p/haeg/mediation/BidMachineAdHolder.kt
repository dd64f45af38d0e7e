/*
 * Reads the creative id, render type and ad markup from a BidMachine ad held by weak reference,
 * and tags the markup as VAST or MRAID. loadAdData checks that the BidMachine classes exist at
 * runtime before casting. It first tries a generic reflection extract and falls back to the
 * rendering phases in the protobuf ad extension. Results are read through the getter overrides,
 * and release clears only the markup.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.adformat.AdFormat
import com.explorestack.protobuf.adcom.Ad
import io.bidmachine.BidMachineAd
import io.bidmachine.CreativeFormat
import io.bidmachine.protobuf.AdExtension
import io.bidmachine.protobuf.rendering.Rendering
import java.lang.ref.WeakReference

internal class BidMachineAdHolder(private val adFormat: AdFormat, private val config: AdNetworkConfig2) : BaseMetaDataExtractor<Any>() {
    private var markup: String? = null
    private var creativeId: String = ""
    private var renderType = CreativeType.HTML
    private var templateType = AdDataType.MRAID

    override fun prepare() {
    }

    override fun loadAdData(adView: WeakReference<Any>) {
        // A non-blank creativeId means data was already loaded, so later calls do nothing; release
        // does not reset it.
        if (creativeId.isNotBlank()) {
            return
        }
        // Guards the cast below, since the BidMachine library may be missing at runtime.
        if (!ClassUtils.isClassAvailable("io.bidmachine.BidMachineAd"))
            return
        val ad = adView.get() as? BidMachineAd<*, *, *, *, *, *> ?: return
        setCreativeFormat(ad)
        creativeId = ad.auctionResult?.creativeId.orEmpty()
        // Banners keep only the creative id and render type; markup is read only for other
        // formats.
        if (adFormat == AdFormat.BANNER) return
        try {
            AdResultFactory.extract(
                AdObjectType.UNCACHEABLE,
                ad,
                config.dataDetails.getKey(),
                config.dataDetails.md
            )?.getResult()?.let {
                // The extract result is expected to be a map keyed by the configured data key.
                // Markup that starts with an XML declaration is marked VAST; otherwise
                // templateType stays MRAID.
                markup = (it as? Map<*, *>)?.get(config.dataDetails.getKey()) as? String
                markup?.also {
                    if (markup?.startsWith("<?xml") == true) {
                        templateType = AdDataType.VAST
                    }
                }
            } ?: run {
                // Also runs when the map holds no string markup, because the let block then
                // evaluates to the null markup.
                parseVastFromProtobuf(ad)
            }
        }catch (e: Exception){
            Logger3.logException(e)
        }
    }

    fun setCreativeFormat(ad: BidMachineAd<*, *, *, *, *, *>) {
        if(ClassUtils.isClassAvailable("io.bidmachine.CreativeFormat")){
            ad.auctionResult?.creativeFormat?.let {
                if (it == CreativeFormat.Video) {
                    renderType = CreativeType.VIDEO
                }
            }
        }
    }

    /**
     * Finds the protobuf Ad inside the BidMachine ad, then its AdExtension, and re-parses the
     * extension bytes. For each rendering phase it takes the first view component and keeps its
     * source when the component is named mraid; a later matching phase overwrites an earlier one.
     */
    fun parseVastFromProtobuf(ad: Any) {
        try {
            if (!ClassUtils.isClassAvailable("com.explorestack.protobuf.adcom.Ad")) return
            if (!ClassUtils.isClassAvailable("io.bidmachine.protobuf.AdExtension")) return
            AdObjectFactory.findObject(
                AdObjectType.BID_MACHINE_PROTOBUF_AD,
                Ad::class.java,
                ad,
                2
            )
                .let {
                    AdObjectFactory.findObject(
                        AdObjectType.BID_MACHINE_PROTOBUF_AD_EXTENSION,
                        AdExtension::class.java,
                        it,
                        1
                    )
                }
                .let {
                    AdExtension.parseFrom(it?.toByteArray())
                }
                ?.renderingConfiguration
                ?.phasesList
                ?.forEach { phase ->
                    val viewComponent =
                        phase?.adsList?.get(0) as Rendering.Phase.ViewComponent?
                    when (viewComponent?.name) {
                        "mraid" -> {
                            markup = viewComponent?.source
                        }
                    }
                }
            // Unlike loadAdData, markup without the XML prefix explicitly resets templateType to
            // MRAID.
            markup?.also { adMarkup ->
                templateType =
                    if (adMarkup.startsWith("<?xml")) AdDataType.VAST else AdDataType.MRAID
            }
        } catch (e: Exception) {
            Logger3.logException(e)
        }
    }

    override fun getMediationType() = renderType

    override fun getData() = null
    override fun getData2() = creativeId
    override fun getNetworkName() = markup
    override fun release() {
        markup = null
    }

    fun isVast(): Boolean {
        return templateType == AdDataType.VAST
    }
}
