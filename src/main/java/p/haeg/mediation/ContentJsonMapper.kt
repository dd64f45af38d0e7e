/*
 * Strips HTMLResource elements from a JSON object's ge_vast_content text.
 */
@file:JvmName("ContentJsonMapper")

package p.haeg.mediation

import org.json.JSONObject

fun clean(obj: JSONObject?): JSONObject? {
    return obj?.removeHtmlResources()
}

private fun JSONObject?.removeHtmlResources(): JSONObject? {
    // put edits and returns the same object; a missing key is stored as empty.
    return this?.put("ge_vast_content", this.optString("ge_vast_content", "").replace(Regex("<HTMLResource>.*?</HTMLResource>")) {
        it.value.replace(it.value, "")
    })
}
