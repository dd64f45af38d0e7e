/*
 * Prepares an ad impression's JSON as the CONTENT enrichment: a VAST payload wrapped in a CDATA
 * section is unwrapped and re-encoded in place, then the JSON goes through clean, all run by the
 * DataEnricherTask machinery.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Y

import org.json.JSONObject

internal class ContentDataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Y.a()
) : DataEnricherTask(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdImpression, dataEnricherCallback: DataEnricherCallback) {
        // The lambda's value is clean's result; unwrapVastCdata takes effect only by changing
        // params.json through put.
        enrich(params, dataEnricherCallback, Pair(EnrichKey.CONTENT) {
            unwrapVastCdata(params.json)
            clean(params.json)
        })
    }

    private fun unwrapVastCdata(json: JSONObject?): JSONObject? {
        val vastContent = json?.optString("ge_vast_content", "")
        if (vastContent?.endsWith("</tns:Ad>") == false) return json
        if (vastContent == null) return json
        val startCDATAMarker = vastContent.indexOf("<![CDATA[")
        if (startCDATAMarker < 0) return json
        // The first "]]>" in the string ends the slice, which starts just after the opening
        // marker.
        val endCDATAMarker = vastContent.indexOf("]]>")
        // Skip past the 9-character "<![CDATA[" marker
        val unwrappedXML = vastContent.safeSubstring(
            startCDATAMarker + 9,
            endCDATAMarker
        )
        return json?.put(
            "ge_vast_content",
            StringEncoder.encode(unwrappedXML)
        )
    }
}
