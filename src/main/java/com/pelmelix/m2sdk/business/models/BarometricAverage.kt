package com.pelmelix.m2sdk.business.models

import co.touchlab.stately.collections.c
import com.pelmelix.m2sdk.logger.M2SDKLogger

/**
 * A helper class for getting the Barometric Pressure value
 */
internal class BarometricAverage(
    private val durationMilli: Long = 5000
) {
    private val valuesList = c<BaroEntry>()
    private val loggerBaro = M2SDKLogger.getLogger("BAROMETRIC")

    fun add(value: Float) {
        valuesList.add(BaroEntry(value, System.currentTimeMillis()))
    }

    /**
     * Keeps the caller's timestamp; an entry dated after now stays stored but is left out by
     * getValues until that time passes.
     */
    fun add(baroEntry: BaroEntry) {
        valuesList.add(baroEntry)
    }

    // return all values from a list that are within the duration period from now
    // so if now is 10:00:00 and duration is 5 seconds then we will get all values entries from 9:59:55 to 10:00:00
    private fun getValues(values: c<BaroEntry>): List<Float> {
        if(values.isEmpty()) return listOf()

        val now = System.currentTimeMillis()
        val startTime = now - durationMilli

        return values.filter { value ->
            value.timestamp in startTime..now
        }.map { it.value }
    }

    // remove all values from the list that are outside the desired duration
    // so if now is 10:00:00 and duration is 5 seconds then all values are removed before 9:59:55
    private fun removeOldValues() {
        val threshold = System.currentTimeMillis() - durationMilli
        val sizeBefore = valuesList.size
        valuesList.removeAll { it.timestamp < threshold }
        loggerBaro.d("BarometricAverage", "removeOldValues() beforeSize=$sizeBefore afterSize=${valuesList.size}")
    }

    /**
     * Returns null when no entry lies in the last durationMilli ms or none survives the band
     * filter. Pruning first keeps the list within the window.
     */
    fun getAverage(): Float? {
        removeOldValues()

        val startList = getValues(valuesList).sorted()
        if(startList.isEmpty()) return null
        loggerBaro.d("BarometricAverage", "getAverage() startSize=${startList.size} before average=${startList.average()}")

        // then filter the values using median

        val median = if (startList.size % 2 == 0) ((startList[startList.size / 2] + startList[startList.size / 2 - 1]) / 2) else startList[startList.size / 2]
        // Keeps values within 50% either side of median: a median of 1000 gives low 500 and high
        // 1500, so 1600 is dropped.
        val range = 50
        val multiplier = range.toDouble() / 100
        val high = median * (1 + multiplier)
        val low = median * (1 - multiplier)
        // now get filtered average
        val filteredList = startList
            .filter { it.toDouble() in low..high }

        // now get the mean from the list
        return if(filteredList.isEmpty()) {
            loggerBaro.d("BarometricAverage", "---- FilteredSize=0 no values after filtering")
            null
        } else {
            loggerBaro.d("BarometricAverage", "---- FilteredSize=${filteredList.size} average=${filteredList.average()}")
            filteredList.average().toFloat()
        }
    }
}
