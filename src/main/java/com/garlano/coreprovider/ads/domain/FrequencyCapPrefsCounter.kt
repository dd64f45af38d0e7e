package com.garlano.coreprovider.ads.domain

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Represents the specification for a certain counter that counts the frequency of impressions for ad images
 *
 * @property timeStartMs the unix timestamp in millis when this object was created
 * @property timeExpirationMs the unix timestamp in millis when this object is expired
 * @property maxImpressions the ad images that can show until this specification is expired
 * @property currentImpressions the current showed ad images of the total of max impressions
 */
data class FrequencyCapPrefsCounter(
    @SerializedName("time_start_ms") private val timeStartMs: Long,
    @SerializedName("time_expiration_ms") private val timeExpirationMs: Long,
    @SerializedName("max_impressions") private val maxImpressions: Int,
    @SerializedName("current_impressions") private val currentImpressions: Int,
) {

    /**
     * Returns a new counter and leaves this one unchanged. The count is capped at maxImpressions:
     * with a max of 3, a count of 3 stays 3.
     */
    fun withIncrementedImpressions() = copy(
        currentImpressions = (currentImpressions + 1).coerceAtMost(maxImpressions)
    )

    /**
     * When maxImpressions is 0, a fresh counter is already exhausted.
     */
    fun isExhausted() = currentImpressions >= maxImpressions

    /**
     * The boundary is inclusive: at exactly timeExpirationMs the counter is expired.
     */
    fun isExpired(timeNowMs: Long) = timeNowMs >= timeExpirationMs

    internal companion object Codec {

        /**
         * Returns null for an inactive cap. A new counter always starts at zero impressions.
         */
        fun fromRemoteCap(cap: RemoteFrequencyCap, timeStartMs: Long): FrequencyCapPrefsCounter? {
            return if (cap.isActive) {
                cap.expirationAfter(timeStartMs)?.let { expirationMs ->
                    FrequencyCapPrefsCounter(
                        timeStartMs = timeStartMs,
                        timeExpirationMs = expirationMs,
                        maxImpressions = cap.maxImpressions,
                        currentImpressions = 0
                    )
                }
            } else null
        }

        fun fromJson(json: String): FrequencyCapPrefsCounter {
            return Gson().fromJson(json, FrequencyCapPrefsCounter::class.java)
        }

        fun FrequencyCapPrefsCounter.toJson(): String {
            return Gson().toJson(this)
        }
    }
}
