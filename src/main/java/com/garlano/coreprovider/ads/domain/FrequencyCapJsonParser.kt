/*
 * Turns remote frequency-cap JSON, either a single object or an array of objects, into
 * RemoteFrequencyCap values. Both entry points go through parseCap, which drops entries without a
 * usable adUnit.
 */
package com.garlano.coreprovider.ads.domain

import org.json.JSONArray
import org.json.JSONObject

internal object FrequencyCapJsonParser {

    fun parseCapsFromObject(obj: JSONObject): List<RemoteFrequencyCap> {
        // A single object gives a one-element list, or an empty list when it has no adUnit; a
        // missing numeric or capPeriod field throws to the caller.
        return parseCap(obj)?.let(::listOf).orEmpty()
    }

    fun parseCapsFromArray(array: JSONArray): List<RemoteFrequencyCap> {
        val caps: MutableList<RemoteFrequencyCap> = mutableListOf()
        for (i in 0 until array.length()) {
            // Each element is parsed on its own, so an element that isn't an object or lacks a
            // required field is skipped and the rest still load.
            runCatching {
                val jObj = array.getJSONObject(i)
                val mapped = parseCap(jObj)
                if (mapped != null) {
                    caps.add(mapped)
                }
            }
        }
        return caps.toList()
    }

    private fun parseCap(obj: JSONObject): RemoteFrequencyCap? {
        // optString gives an empty string for a missing key, so a missing or blank adUnit ends as
        // null and the entry is dropped.
        val adUnit: String? = obj.optString("adUnit").takeUnless { it.isNullOrBlank() }
        return if (adUnit != null) {
            // "ALL" in any case caps every ad unit, and adUnit is then stored as null.
            val allAdUnits = adUnit.equals("ALL", ignoreCase = true)
            RemoteFrequencyCap(
                capAllAdUnits = allAdUnits,
                adUnit = adUnit.takeIf { !allAdUnits },
                maxImpressions = obj.getInt("maxImpressions"),
                capPeriodValue = obj.getInt("capPeriodValue"),
                capPeriod = when (obj.getString("capPeriod").uppercase()) {
                    "NO_CAPS" -> CapPeriod.NO_CAPS
                    "DAYS" -> CapPeriod.DAYS
                    "HOURS" -> CapPeriod.HOURS
                    "MINUTES" -> CapPeriod.MINUTES
                    else -> CapPeriod.NO_CAPS
                }
            )
        } else {
            null
        }
    }
}
