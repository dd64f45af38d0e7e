package com.garlano.coreprovider.ads.domain

import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Represents a frequency cap that is obtained from remote configuration
 *
 * @property capAllAdUnits whether this caps applies to all ad units or not
 * @property adUnit the ad unit that this cap applies to if [capAllAdUnits] is false. Otherwise null.
 * @property maxImpressions the max impressions that can show before this cap becomes exhausted
 * @property capPeriod the period that this cap states
 */
internal class RemoteFrequencyCap(
    val capAllAdUnits: Boolean,
    val adUnit: String?,
    val maxImpressions: Int,
    private val capPeriodValue: Int,
    private val capPeriod: CapPeriod
) {
    /**
     * The result is start plus the period. For example, 2 HOURS from 1_000 gives 1_000 + 7_200_000
     * = 7_201_000. NO_CAPS has no expiry, so it returns null.
     */
    fun expirationAfter(timeStartMs: Long): Long? {
        val value = capPeriodValue.toLong()
        val valueMs = when (capPeriod) {
            CapPeriod.NO_CAPS -> return null
            CapPeriod.MINUTES -> TimeUnit.MINUTES.toMillis(value)
            CapPeriod.HOURS -> TimeUnit.HOURS.toMillis(value)
            CapPeriod.DAYS -> TimeUnit.DAYS.toMillis(value)
        }
        return timeStartMs + valueMs
    }

    /**
     * All three conditions must hold. A zero impression count or zero period makes the cap
     * inactive whatever its period type.
     */
    val isActive: Boolean
        get() = maxImpressions > 0 && capPeriodValue > 0 && capPeriod != CapPeriod.NO_CAPS

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RemoteFrequencyCap) return false

        if (capAllAdUnits != other.capAllAdUnits) return false
        if (adUnit != other.adUnit) return false
        if (maxImpressions != other.maxImpressions) return false
        if (capPeriodValue != other.capPeriodValue) return false
        if (capPeriod != other.capPeriod) return false

        return true
    }

    override fun hashCode(): Int {
        var result = capAllAdUnits.hashCode()
        result = 31 * result + (adUnit?.hashCode() ?: 0)
        result = 31 * result + maxImpressions.hashCode()
        result = 31 * result + capPeriodValue.hashCode()
        result = 31 * result + capPeriod.hashCode()
        return result
    }

    override fun toString(): String {
        return "RemoteFrequencyCap(capAllAdUnits=$capAllAdUnits, adUnit=$adUnit, maxImpressions=$maxImpressions, capPeriodValue=$capPeriodValue, capPeriod=$capPeriod)"
    }

    internal companion object Parser {

        /**
         * Always inactive, because all its values are zero and its period is NO_CAPS.
         */
        val NO_CAP = RemoteFrequencyCap(false, null, 0, 0, CapPeriod.NO_CAPS)

        /**
         * Tries a single object first, then an array. Any parse failure gives an empty list and
         * never throws. A valid object without a usable adUnit returns empty and does not fall
         * through to the array attempt.
         */
        fun parseCaps(json: String): List<RemoteFrequencyCap> {
            try {
                return FrequencyCapJsonParser.parseCapsFromObject(JSONObject(json))
            } catch (ignore: Throwable) { }
            try {
                return FrequencyCapJsonParser.parseCapsFromArray(JSONArray(json))
            } catch (ignore: Throwable) { }
            return emptyList()
        }
    }
}
