/*
 * Pulls ad metadata from a Yandex RewardedAd. loadAd obtains a raw response string through
 * AdResultFactory and hands it to parseResponse, which looks for a Base64-encoded VAST document
 * inside the response. If the entry array is found but no VAST is set after scanning it, the whole
 * response is kept as JSON and dataFormat switches to JSON; dataFormat then decides whether data
 * returns json or vastData. All key names and the array index come from the adapter config.
 */
package p.haeg.mediation

import android.util.Base64
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.yandex.mobile.ads.rewarded.RewardedAd
import java.lang.ref.WeakReference
import org.json.JSONObject

class YandexRewardedDataExtractor(private val config: AdAdapterConfig?) : BaseMetaDataExtractor<Any>() {

    private var vastData: String? = null
    private var json: JSONObject? = null
    private var id = ""

    private var dataFormat = AdDataType.VAST

    override fun loadAd(adView: WeakReference<Any?>) {
        // Once VAST has been extracted, later calls do nothing until release clears it.
        if (!vastData.isNullOrBlank()) {
            return
        }
        if (!ClassUtils.isClassAvailable("com.yandex.mobile.ads.rewarded.RewardedAd")) {
            return
        }
        val rewardedAd = adView.get() as? RewardedAd
            ?: return

        config?.getAdDataConfig()?.let { cfg ->
            AdResultFactory.create(
                adObjectType = AdObjectType.YANDEX_REWARDED_DATA,
                rawDataHolder = rewardedAd,
                key = cfg.key,
                md = cfg.md
            )?.let { result ->
                result.getValue()?.let { parseResponse(it, cfg) }
            }
        }
    }

    fun parseResponse(
        data: String,
        cfg: RefStringConfigAdNetworksDetails
    ) {
        try {
            config?.getVastDataConfig()?.let { vastParams ->

                // Both values are "first:second" pairs of JSON keys
                val regParts = vastParams.reg?.split(":")
                // For example, reg "cid:vast" gives rewardedCid "cid" and rewardedReg "vast";
                // rawCidRawData splits the same way into mediationCid and mediationReg.
                val (rewardedCid, rewardedReg) = Pair(regParts?.get(0) ?: "", regParts?.get(1) ?: "")

                val rawCidParts = vastParams.rawCidRawData?.split(":")
                val (mediationCid, mediationReg) = Pair(rawCidParts?.get(0) ?: "", rawCidParts?.get(1) ?: "")

                val responseJson = JSONObject(data)
                val regJson = responseJson.optJSONObject(cfg.reg)
                // Walks response[cfg.reg][cfg.key][ml], with ml used as the array index.
                val jsonData = regJson?.optJSONArray(cfg.key)?.optJSONObject(cfg.ml.toInt())
                id = jsonData?.optString("id") ?: ""
                // If this array is absent, the JSON fallback below is skipped and dataFormat stays
                // VAST.
                jsonData?.optJSONArray(cfg.rawCidRawData)?.let { array ->
                    for (index in 0 until array.length()) {
                        try {
                            array.optJSONObject(index)?.let {
                                // An entry matches when its mediationCid field equals rewardedCid;
                                // its VAST sits at
                                // entry[mediationReg][rewardedReg][vastParams.key]. A later match
                                // overwrites an earlier one.
                                if (it.optString(mediationCid) == rewardedCid) {
                                    val encodedVast: String? = it.optJSONObject(mediationReg)
                                        ?.optJSONObject(rewardedReg)?.optString(vastParams.key)?.ifBlank {
                                            it.optJSONObject(mediationReg)?.optJSONObject(rewardedReg)?.optString(vastParams.key)
                                        }
                                    vastData = Base64.decode(encodedVast, Base64.DEFAULT).toString(
                                        Charsets.UTF_8
                                    )
                                }
                            }

                        } catch (exception: Exception) {
                            // A failure in one entry is logged and the loop moves on to the next.
                            Logger.logException(exception)
                        }
                    }
                    // No VAST found: keep the whole response as JSON instead
                    if (vastData == null) {
                        dataFormat = AdDataType.JSON
                        json = JSONObject(data)

                    }
                }
            }
        } catch (e: Exception) {
            Logger.logException(e)

        }
    }

    override fun dispose() {
    }

    val isJsonMode: Boolean
        get() = dataFormat == AdDataType.JSON

    override val creativeType: CreativeType
        get() = CreativeType.VIDEO

    override val adId: String
        get() = id

    override val format: AdFormatType
        get() = AdFormatType.REWARDED_AD_JSON

    override val data: Any?
        get() = if (dataFormat == AdDataType.JSON) json else vastData


    /**
     * Only vastData is cleared, which lets loadAd extract again; json and dataFormat keep their
     * values.
     */
    override fun release() {
        vastData = null
    }


}
