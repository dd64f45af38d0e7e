/*
 * Rewrites the click data in an ad impression's JSON content before it is used. enrich registers
 * one CONTENT task that first reduces the click actions to a single chosen one and writes its URL
 * into the video's VAST XML as a ClickThrough. It then replaces click URLs that do not match the
 * configured pattern with a Play Store URL built from the action's app package id. Both steps
 * change the same JSONObject in place and return it. Both return the object unchanged when an
 * expected key is missing.
 */
package p.haeg.mediation

import android.text.TextUtils

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Y

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ClickActionsEnricher(
    coroutineDispatcher: CoroutineDispatcher = Y.a()
) : DataEnricherTask(coroutineDispatcher), DataEnricher {

    /**
     * This is read once, at construction, and construction fails if the GAM native config is not a
     * GamNativeConfig. Its click action type decides which click action injectClickThrough keeps.
     */
    private val gamNativeConfig = (ConfigManager2.instance.getAdNetworkConfig(
        AdSdk.GAM,
        AdFormat.NATIVE
    )) as GamNativeConfig

    override fun enrich(params: AdImpression, dataEnricherCallback: DataEnricherCallback) {
        // Injection runs first, so the URL rewrite only sees the single click action that
        // injection leaves. The lambda's value is the object returned by rewriteClickUrls.
        enrich(params, dataEnricherCallback, EnrichKey.CONTENT to {
            injectClickThrough(params.getData())
            rewriteClickUrls(params.getData())
        })
    }

    private fun rewriteClickUrls(content: JSONObject?): JSONObject? {
        if (content == null) return null
        try {
            // With no configured pattern, no URL is rewritten. A pattern that fails to compile is
            // caught and logged below, and the content stays as it was.
            val regex = ConfigManager2.instance.getUrlPattern()?.toRegex()
            if (regex != null) {
                val tracking = content.optJSONObject("tracking_urls_and_actions")
                val clickActions = tracking?.optJSONArray("click_actions")
                if (clickActions != null) {
                    for (i in 0 until clickActions.length()) {
                        val clickActionObject = clickActions.getJSONObject(i)
                        val url = clickActionObject.optString("url")
                        // contains(regex) looks for a match anywhere in the URL, so a URL keeps
                        // its value as long as any part of it matches.
                        if (!url.contains(regex)) {
                            clickActionObject.put(
                                "url",
                                AppUtils.getPlayStoreUrl(clickActionObject.optString("app_package_id"))
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }

        return content
    }

    private fun injectClickThrough(jsonData: JSONObject?): JSONObject? {
        if (jsonData == null) return null
        try {
            // The video object, tracking_urls_and_actions and its click_actions array must all
            // exist, and the array must be non-empty; otherwise the content is returned untouched.
            if (!jsonData.has("video")) return jsonData
            if (!jsonData.has("tracking_urls_and_actions")) return jsonData
            if (!jsonData.getJSONObject("tracking_urls_and_actions")
                    .has("click_actions")
            ) return jsonData

            val clickActionsString =
                jsonData.getJSONObject("tracking_urls_and_actions")
                    .getJSONArray("click_actions")
            if (clickActionsString.length() < 1) return jsonData
            var clickAction = JSONObject()
            var clickUrl: String? = null
            // Takes the first click action of the configured type, else the last one with a url
            for (i in 0 until clickActionsString.length()) {
                val candidate = clickActionsString.getJSONObject(i)
                if (!candidate.has("url")) continue
                clickAction = candidate
                clickUrl = clickAction.optString("url")
                if (clickAction.optInt("type", 0) == gamNativeConfig.getClickActionType()) break
            }
            // A null or empty value here means no element had a url key, or the action that was
            // kept has an empty url.
            if (TextUtils.isEmpty(clickUrl)) {
                return jsonData
            }
            // The array is replaced by the chosen action before vast_xml is checked, so it is cut
            // down to one entry even when there is no VAST XML.
            jsonData.getJSONObject("tracking_urls_and_actions")
                .put("click_actions", JSONArray().put(clickAction))
            val videoObject = jsonData.getJSONObject("video")
            if (!videoObject.has("vast_xml")) return jsonData

            val vast = videoObject.getString("vast_xml")
            // An existing ClickThrough is never overwritten.
            if (vast.contains("<ClickThrough")) return jsonData
            if (vast.contains("<VideoClicks>")) {
                // The XML is split only at the first closing VideoClicks tag, and the ClickThrough
                // goes right before it. For example, "<VideoClicks></VideoClicks>" becomes
                // "<VideoClicks><ClickThrough><![CDATA[url]]></ClickThrough></VideoClicks>".
                val newVastSplit = vast.split("</VideoClicks>", limit = 2).toTypedArray()
                if (newVastSplit.isEmpty()) return jsonData
                val newVast = StringBuilder(newVastSplit[0])
                    .append("<ClickThrough>")
                    .append("<![CDATA[")
                    .append(clickUrl)
                    .append("]]>")
                    .append("</ClickThrough>")
                    .append("</VideoClicks>")
                    .append(newVastSplit[1])
                jsonData.getJSONObject("video")
                    .put("vast_xml", newVast.toString())
            } else {
                // Without a VideoClicks block, a new one is placed just before the first closing
                // Linear tag. Fewer than two parts means there is no such tag, and the XML stays
                // as it was.
                val vastSplit = vast.split("</Linear>", limit = 2).toTypedArray()
                if (vastSplit.size < 2) return jsonData
                val newVast = StringBuilder(vastSplit[0])
                    .append("<VideoClicks>")
                    .append("<ClickThrough>")
                    .append("<![CDATA[")
                    .append(clickUrl)
                    .append("]]>")
                    .append("</ClickThrough>")
                    .append("</VideoClicks>")
                    .append("</Linear>")
                    .append(vastSplit[1])
                jsonData.getJSONObject("video")
                    .put("vast_xml", newVast.toString())
            }
        } catch (e: JSONException) {
            Logger.logException(e)
        }
        return jsonData
    }
}
