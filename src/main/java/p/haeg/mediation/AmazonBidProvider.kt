/*
 * Decides whether an Amazon banner bid result applies to an ad. A bid must exist in the ad
 * parameters, and its "bid_identifier" must appear in an id cut from the ad's metadata string
 * using the key and length of the configured Amazon banner object. Amazon must also be enabled for
 * the format.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AmazonBidProvider(val adNetworkParams: AdNetworkParams) : BidProvider {
    override fun createBidAdapter(metaDataProvider: MetaDataExtractor<*>?): AdapterFactory? {
        return when {
            // The checks stop at the first one that fails, and only the banner format yields a
            // result.
            isBidAvailable() && matchesBidId(metaDataProvider) && !isAmazonDisabled() -> {
                when (adNetworkParams.getMediatorExtraData().getAdFormat()) {
                    AdFormat.BANNER -> AmazonBidResult()
                    else -> null
                }
            }

            else -> null
        }
    }

    fun isBidAvailable(): Boolean {
        return AmazonBidHelper.fetchBidFromParams(adNetworkParams) != null
    }


    fun isAmazonDisabled(): Boolean {
        val isEnabled = ConfigManager2.getInstance()
            .isEnabled(rcAdSdk = AdSdk.AMAZON, adFormat = adNetworkParams.getMediatorExtraData().getAdFormat())
        return !isEnabled
    }

    fun matchesBidId(metaDataProvider: MetaDataExtractor<*>?): Boolean {
        return try {
            // A null or blank identifier, missing config or non-string metadata gives false. Any
            // exception, such as a cut that runs past the end of the data, is logged and also
            // gives false.
            val bidId = AmazonBidHelper.fetchBidFromParams(adNetworkParams)?.renderingBundle?.getString("bid_identifier")
            if (bidId?.isNotBlank() == true) {
                extractBidId(metaDataProvider)?.contains(bidId) ?: false
            } else {
                false
            }
        } catch (e: Exception) {
            Logger3.logError(e)
            false
        }
    }

    fun extractBidId(metaDataProvider: MetaDataExtractor<*>?): String? {
        val amazonAd = ConfigManager2.getInstance().getAdObject(AdSdk.AMAZON, adNetworkParams.getMediatorExtraData().getAdFormat())
        val adInstance: BannerAdObject? = amazonAd as? BannerAdObject
        return metaDataProvider?.getData().let { data ->
            data as? String
        }?.let { data ->
            adInstance?.getDetails()?.let { details ->
                extractId(details.key, data, details.ml.toInt())
            }
        }
    }

    fun extractId(key: String, data: String, idLength: Int): String? {
        var startIndex = 0

        // Returns idLength characters starting at the first match, key included: key "id=", data
        // "x id=ab12 y" and length 7 give "id=ab12".
        val lstart = data.indexOf(key, startIndex)
        if (lstart >= 0) {
            return data.substring(lstart, lstart + idLength)
        }

        return null
    }
}
