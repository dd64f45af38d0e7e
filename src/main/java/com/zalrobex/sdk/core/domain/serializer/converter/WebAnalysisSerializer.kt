/*
 * Converts web analysis records to and from Gson JSON trees. deserialize wraps the incoming object
 * in WebAnalysis, whose nested classes read every field in their constructors, so bad input fails
 * at once rather than at a later getter call. serialize reads the WebAnalysisData getters and
 * writes the same key names back, skipping each optional section whose getter returns null.
 * Settings in both directions go through one Gson held in the companion object, not through the
 * Gson context passed in. Reading and writing must stay in step: a key renamed on one side must be
 * renamed on the other.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.WebAnalysisData
import com.zalrobex.weplansdk.WebAnalysisErrorCode
import com.zalrobex.weplansdk.WebAnalysisErrorData
import com.zalrobex.weplansdk.WebAnalysisSettingsData
import com.zalrobex.weplansdk.WebAnalysisThroughputData
import com.zalrobex.weplansdk.WebAnalysisTimingData
import com.zalrobex.weplansdk.WebAnalysisTimingDeltaData
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

/**
 * Gson adapter for WebAnalysisData. The Type and context arguments of both methods are ignored.
 */
class WebAnalysisSerializer: ItemSerializer<WebAnalysisData> {

    /**
     * Reads a web analysis JSON object eagerly. url, width and height are required: if a key is
     * missing, json[...] yields null and the accessor call throws. Each other section may be
     * absent and then becomes null, except settings, which falls back to a default.
     */
    class WebAnalysis(json: JsonObject): WebAnalysisData {
        private val url: String = json["url"].asString
        private val width: Int = json["width"].asInt
        private val height: Int = json["height"].asInt
        /**
         * A missing settings key falls back to WebAnalysisSettingsData.Default. A present one is
         * decoded by the companion Gson, so the result depends on how that Gson handles
         * WebAnalysisSettingsData.
         */
        override val settings: WebAnalysisSettingsData = json["settings"]?.asJsonObject?.run {
            gson.fromJson(this, WebAnalysisSettingsData::class.java)
        } ?: WebAnalysisSettingsData.Default
        /**
         * The `?.` chain only guards a missing key; a value that is present but not an object
         * makes asJsonObject throw. The same holds for the three sections below.
         */
        private val timing: WebAnalysisTimingData? = json["timing"]?.asJsonObject?.run {
            WebAnalysisTiming(this)
        }
        private val timingDelta: WebAnalysisTimingDeltaData? = json["timingDelta"]?.asJsonObject?.run {
            WebAnalysisTimingDelta(this)
        }
        private val throughput: WebAnalysisThroughputData? = json["throughput"]?.asJsonObject?.run {
            WebAnalysisThroughput(this)
        }
        private val error: WebAnalysisErrorData? = json["error"]?.asJsonObject?.run {
            WebAnalysisError(this)
        }

        override fun getUrl(): String = url

        override fun getError(): WebAnalysisErrorData? = error

        override fun getHeight(): Int = height

        override fun getWidth(): Int = width

        override fun getTimingDelta(): WebAnalysisTimingDeltaData? = timingDelta

        override fun getThroughput(): WebAnalysisThroughputData? = throughput

        override fun getTiming(): WebAnalysisTimingData? = timing

        /**
         * Phase durations in which every key is optional and defaults to 0. For example, {"dns":
         * 12} gives getDns() = 12 and 0 from all nine other getters. A missing phase therefore
         * cannot be told apart from one that lasted 0.
         */
        class WebAnalysisTimingDelta(private val json: JsonObject): WebAnalysisTimingDeltaData {
            private val redirect: Long = json["redirect"]?.asLong ?: 0
            private val appCache: Long = json["appCache"]?.asLong ?: 0
            private val dns: Long = json["dns"]?.asLong ?: 0
            private val tcp: Long = json["tcp"]?.asLong ?: 0
            private val request: Long = json["request"]?.asLong ?: 0
            private val response: Long = json["response"]?.asLong ?: 0
            private val unload: Long = json["unload"]?.asLong ?: 0
            private val processing: Long = json["processing"]?.asLong ?: 0
            private val domContentLoaded: Long = json["domContentLoaded"]?.asLong ?: 0
            private val load: Long = json["load"]?.asLong ?: 0

            override fun getDns(): Long = dns

            override fun getUnload(): Long = unload

            override fun getResponse(): Long = response

            override fun getProcessing(): Long = processing

            override fun getLoad(): Long = load

            override fun getAppCache(): Long = appCache

            override fun getRequest(): Long = request

            override fun getRedirect(): Long = redirect

            override fun getTcp(): Long = tcp

            override fun getDomContentLoaded(): Long = domContentLoaded

        }

        /**
         * A missing code falls back to the default error's code. A present integer is mapped by
         * WebAnalysisErrorCode.get, the inverse of the getCode() call used when serializing.
         */
        class WebAnalysisError(private val json: JsonObject): WebAnalysisErrorData {
            private val code: WebAnalysisErrorCode = json["code"]?.asInt?.let {
                WebAnalysisErrorCode.get(it)
            } ?: WebAnalysisErrorData.Default.getErrorCode()

            private val description: String? = json["description"]?.asString

            override fun getDescription(): String? = description

            override fun getErrorCode(): WebAnalysisErrorCode = code
        }

        /**
         * All three keys are required; a missing one throws while the object is being built, which
         * aborts the whole WebAnalysis read.
         */
        class WebAnalysisThroughput(private val json: JsonObject): WebAnalysisThroughputData {
            private val resourcesCount: Int = json["resourcesCount"].asInt
            private val encodedBodySizeTotal: Long = json["encodedBodySizeTotal"].asLong
            private val durationMillis: Long = json["durationMillis"].asLong

            override fun getEncodedBodySizeTotal(): Long = encodedBodySizeTotal

            override fun getDurationMillis(): Long = durationMillis

            override fun getResourcesCount(): Int = resourcesCount
        }

        /**
         * Holds 21 timestamps, and every key is required, unlike WebAnalysisTimingDelta. Each
         * value is read as a Long and wrapped in WeplanDate. serialize writes WeplanDate.millis
         * back under the same key.
         */
        class WebAnalysisTiming(private val json: JsonObject): WebAnalysisTimingData {
            private val connectStart: WeplanDate = WeplanDate(json["connectStart"].asLong)
            private val navigationStart: WeplanDate = WeplanDate(json["navigationStart"].asLong)
            private val loadEventEnd: WeplanDate = WeplanDate(json["loadEventEnd"].asLong)
            private val domLoading: WeplanDate = WeplanDate(json["domLoading"].asLong)
            private val secureConnectionStart: WeplanDate = WeplanDate(json["secureConnectionStart"].asLong)
            private val fetchStart: WeplanDate = WeplanDate(json["fetchStart"].asLong)
            private val domContentLoadedEventStart: WeplanDate = WeplanDate(json["domContentLoadedEventStart"].asLong)
            private val responseStart: WeplanDate = WeplanDate(json["responseStart"].asLong)
            private val responseEnd: WeplanDate = WeplanDate(json["responseEnd"].asLong)
            private val domInteractive: WeplanDate = WeplanDate(json["domInteractive"].asLong)
            private val domainLookupEnd: WeplanDate = WeplanDate(json["domainLookupEnd"].asLong)
            private val redirectStart: WeplanDate = WeplanDate(json["redirectStart"].asLong)
            private val requestStart: WeplanDate = WeplanDate(json["requestStart"].asLong)
            private val unloadEventEnd: WeplanDate = WeplanDate(json["unloadEventEnd"].asLong)
            private val unloadEventStart: WeplanDate = WeplanDate(json["unloadEventStart"].asLong)
            private val domComplete: WeplanDate = WeplanDate(json["domComplete"].asLong)
            private val domainLookupStart: WeplanDate = WeplanDate(json["domainLookupStart"].asLong)
            private val loadEventStart: WeplanDate = WeplanDate(json["loadEventStart"].asLong)
            private val domContentLoadedEventEnd: WeplanDate = WeplanDate(json["domContentLoadedEventEnd"].asLong)
            private val redirectEnd: WeplanDate = WeplanDate(json["redirectEnd"].asLong)
            private val connectEnd: WeplanDate = WeplanDate(json["connectEnd"].asLong)

            override fun getResponseEnd(): WeplanDate = responseEnd

            override fun getConnectEnd(): WeplanDate = connectEnd

            override fun getDomLoading(): WeplanDate = domLoading

            override fun getDomContentLoadedEventStart(): WeplanDate = domContentLoadedEventStart

            override fun getDomainLookupEnd(): WeplanDate = domainLookupEnd

            override fun getRequestStart(): WeplanDate = requestStart

            override fun getFetchStart(): WeplanDate = fetchStart

            override fun getDomainLookupStart(): WeplanDate = domainLookupStart

            override fun getNavigationStart(): WeplanDate = navigationStart

            override fun getResponseStart(): WeplanDate = responseStart

            override fun getUnloadEventStart(): WeplanDate = unloadEventStart

            override fun getConnectStart(): WeplanDate = connectStart

            override fun getLoadEventStart(): WeplanDate = loadEventStart

            override fun getSecureConnectionStart(): WeplanDate = secureConnectionStart

            override fun getUnloadEventEnd(): WeplanDate = unloadEventEnd

            override fun getRedirectStart(): WeplanDate = redirectStart

            override fun getLoadEventEnd(): WeplanDate = loadEventEnd

            override fun getDomInteractive(): WeplanDate = domInteractive

            override fun getDomContentLoadedEventEnd(): WeplanDate = domContentLoadedEventEnd

            override fun getDomComplete(): WeplanDate = domComplete

            override fun getRedirectEnd(): WeplanDate = redirectEnd
        }
    }


    /**
     * A null element returns null. Any element that is not a JsonObject makes the cast throw
     * ClassCastException.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WebAnalysisData? {
        return json?.let {
            WebAnalysis(json as JsonObject)
        }
    }

    /**
     * A null src still returns a JsonObject, an empty one, rather than JsonNull. An empty object
     * cannot be read back by deserialize, because url is required there.
     */
    override fun serialize(
        src: WebAnalysisData?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {

        return JsonObject().apply {
            src?.also { webAnalysis ->
                addProperty("url", webAnalysis.getUrl())
                addProperty("width", webAnalysis.getWidth())
                addProperty("height", webAnalysis.getHeight())

                // Settings are always written, even when they equal the default, so a round trip
                // never loses them.
                add("settings", gson.toJsonTree(webAnalysis.settings, WebAnalysisSettingsData::class.java))

                // Timing, timingDelta, throughput and error are each written only when their
                // getter is non-null, which matches the null that WebAnalysis stores for an absent
                // key.
                webAnalysis.getTiming()?.also { timing ->
                    add("timing", JsonObject().apply {
                        // Each timestamp is written as a raw millisecond Long, the form that
                        // WebAnalysisTiming reads back through WeplanDate(Long).
                        addProperty("connectStart", timing.getConnectStart().millis)
                        addProperty("navigationStart", timing.getNavigationStart().millis)
                        addProperty("loadEventEnd", timing.getLoadEventEnd().millis)
                        addProperty("domLoading", timing.getDomLoading().millis)
                        addProperty("secureConnectionStart", timing.getSecureConnectionStart().millis)
                        addProperty("fetchStart", timing.getFetchStart().millis)
                        addProperty("domContentLoadedEventStart", timing.getDomContentLoadedEventStart().millis)
                        addProperty("responseStart", timing.getResponseStart().millis)
                        addProperty("responseEnd", timing.getResponseEnd().millis)
                        addProperty("domInteractive", timing.getDomInteractive().millis)
                        addProperty("domainLookupEnd", timing.getDomainLookupEnd().millis)
                        addProperty("redirectStart", timing.getRedirectStart().millis)
                        addProperty("requestStart", timing.getRequestStart().millis)
                        addProperty("unloadEventEnd", timing.getUnloadEventEnd().millis)
                        addProperty("unloadEventStart", timing.getUnloadEventStart().millis)
                        addProperty("domComplete", timing.getDomComplete().millis)
                        addProperty("domainLookupStart", timing.getDomainLookupStart().millis)
                        addProperty("loadEventStart", timing.getLoadEventStart().millis)
                        addProperty("domContentLoadedEventEnd", timing.getDomContentLoadedEventEnd().millis)
                        addProperty("redirectEnd", timing.getRedirectEnd().millis)
                        addProperty("connectEnd", timing.getConnectEnd().millis)
                    })
                }

                webAnalysis.getTimingDelta()?.also { timingDelta ->
                    add("timingDelta", JsonObject().apply {
                        // Every delta is written, zeros included. Reading back therefore gives the
                        // same values whether or not a key was originally present.
                        addProperty("redirect", timingDelta.getRedirect())
                        addProperty("appCache", timingDelta.getAppCache())
                        addProperty("dns", timingDelta.getDns())
                        addProperty("tcp", timingDelta.getTcp())
                        addProperty("request", timingDelta.getRequest())
                        addProperty("response", timingDelta.getResponse())
                        addProperty("unload", timingDelta.getUnload())
                        addProperty("processing", timingDelta.getProcessing())
                        addProperty("domContentLoaded", timingDelta.getDomContentLoaded())
                        addProperty("load", timingDelta.getLoad())
                    })
                }

                webAnalysis.getThroughput()?.also { throughput ->
                    add("throughput", JsonObject().apply {
                        addProperty("resourcesCount", throughput.getResourcesCount())
                        addProperty("encodedBodySizeTotal", throughput.getEncodedBodySizeTotal())
                        addProperty("durationMillis", throughput.getDurationMillis())
                    })
                }

                webAnalysis.getError()?.also { error ->
                    add("error", JsonObject().apply {
                        // The enum is written as its integer code, which WebAnalysisError turns
                        // back into the enum with WebAnalysisErrorCode.get.
                        addProperty("code", error.getErrorCode().getCode())
                        // The description is only written when present
                        error.getDescription()?.let { description ->
                            addProperty("description", description)
                        }
                    })
                }

            }
        }
    }

    /**
     * The Gson is built on first access by a lazy delegate, which is synchronized by default. It
     * is then shared by every WebAnalysis construction and every serialize call.
     */
    companion object {
        private val gson: Gson by lazy {
            // GsonFactory receives a list holding only WebAnalysisSettingsData, the single type
            // this Gson handles here.
            GsonFactory.create(listOf(
                WebAnalysisSettingsData::class.java
            ))
        }
    }
}
