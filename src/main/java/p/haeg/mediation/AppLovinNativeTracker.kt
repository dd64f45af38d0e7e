/*
 * Pulls the first ad entry of an AppLovin native ad's JSON from an ad view, together with the
 * response's event id and that entry's ad id. processAdView does the work. Once an entry is found,
 * later calls return at once until reset clears all three fields.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * Extracts the AppLovin native ad JSON of an ad view together with its ad and event ids.
 */
class AppLovinNativeTracker(
    private val config: AppLovinConfig?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val placementId: String?
) : MetaDataExtractor<Any?> {
    private var adJson: JSONObject? = null
    private var adId: String? = null
    private var eventId: String? = null

    override fun processAdView(adView: WeakReference<Any?>) {
        adJson?.let { return }
        // Checked before the type test below, so nothing touches the AppLovin class when that SDK
        // is absent.
        if(!ClassUtils.isClassPresent("com.applovin.sdk.AppLovinSdk")){
            return
        }
        // An AppLovinSdk view is first turned into its native object, falling back to the view
        // itself when that yields null.
        val nativeObject = if (adView.get() is AppLovinSdk) {
            AdObjectFactory.createObject(
                expectedReturnType = AppLovinSdk::class.java,
                input = adView.get(),
                md = 9,
                adObjectType = AdObjectType.APPLOVIN_NATIVE_OBJECT
            ) ?: adView.get()
        } else {
            adView.get()
        }

        val jsonFileBase64 = config?.let {
            NativeJsonFetcher.fetch(
                AdObjectType.APPLOVIN_NATIVE_JSON,
                nativeObject,
                it.nativeConfig.me,
                it.nativeConfig.keys,
                it.nativeConfig.getActualMd(mediationSdk, adFormat)
            )
        }

        if (jsonFileBase64 != null) {
            try {
                val jsonFile = JsonHashing.instance.hash(jsonFileBase64)
                // Only a response whose hash matches the placement id, ignoring case, is used. A
                // missing "ads" array throws and is logged.
                if (jsonFile.equals(placementId, ignoreCase = true)) {
                    val adJson = jsonFileBase64.getJSONArray("ads")
                    eventId = jsonFileBase64.optString("event_id")
                    // With an empty array the event id is still kept but adJson stays null, so the
                    // next call tries again.
                    if (adJson.length() > 0) {
                        val jsonObject = adJson.getJSONObject(0)
                        adId = jsonObject.optString("ad_id")
                        this.adJson = jsonObject
                    }
                }
            } catch (e: Exception) {
                Logger3.logError(e)
            }
        }
    }

    override fun onDestroy() {
        // no-op
    }

    override fun getData(): JSONObject? {
        return adJson
    }

    fun getAdId(): String? = adId
    fun getEventId(): String? = eventId


    fun reset() {
        adJson = null
        adId = null
        eventId = null
    }
}
