/*
 * Converts between a JSON array and a list of TestConfig, one JSON object per item in both
 * directions. Any JSONException in either direction is reported and yields an empty result, so one
 * bad item discards the whole list.
 */
package com.cyleren

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class TestConfigMapper(private val crashReporter: CrashReporter) : Mapper<JSONArray, List<TestConfig>> {
    override fun map(input: JSONArray): ArrayList<TestConfig> {
        return try {
            val resultList = ArrayList<TestConfig>()
            for (i in 0 until input.length()) {
                val jsonObject = input.getJSONObject(i)
                resultList.add(fromJson(jsonObject))
            }
            resultList
        } catch (e: JSONException) {
            crashReporter.report(e)
            ArrayList()
        }
    }

    override fun reverseMap(input: List<TestConfig>): JSONArray {
        return try {
            val jsonArray = JSONArray()
            for (item in input) {
                jsonArray.put(toJson(item))
            }
            jsonArray
        } catch (e: JSONException) {
            crashReporter.report(e)
            JSONArray()
        }
    }

    companion object {
        /**
         * url and test_size are required, since getString and getInt throw JSONException when the
         * key is missing. timeout_ms defaults to 25000, monitor_collection_rate_ms to 0 and
         * probability to -1.
         */
        fun fromJson(jsonObject: JSONObject): TestConfig {
            return TestConfig(
                url = jsonObject.getString("url"),
                timeoutMs = jsonObject.optLongOrNull("timeout_ms") ?: 25000L,
                monitorCollectionRateMs = jsonObject.optLongOrNull("monitor_collection_rate_ms") ?: 0L,
                testSize = TestSize.getTestSizeFromInt(jsonObject.getInt("test_size")),
                probability = jsonObject.optInt("probability", -1),
            )
        }

        /**
         * Writes the five keys fromJson reads, with the test size stored as the number from
         * getValue.
         */
        fun toJson(item: TestConfig) = JSONObject().apply {
            put("url", item.url)
            put("timeout_ms", item.timeoutMs)
            put("monitor_collection_rate_ms", item.monitorCollectionRateMs)
            put("test_size", item.testSize.getValue())
            put("probability", item.probability)
        }
    }
}
