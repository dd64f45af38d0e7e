/*
 * Provides helpers that turn minutes or seconds into milliseconds, format dates as text and map a
 * Boolean to 1 or 0.
 */
package com.pelmelix.m2sdk.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    /**
     * The 60L makes the product a Long, so large minute counts don't overflow Int; for example, 5
     * gives 300000.
     */
    fun Int.minutesToMillis() = this * 60L * 1000
    fun Int.secondsToMillis() = this * 1000L

    /**
     * Formats the date as the UTC calendar date, using US digits whatever the device locale.
     */
    fun Date.formatDateUtc(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(this)
    }

    /**
     * Uses the device's default locale and time zone.
     */
    fun formatTimestamp(timestamp: Long): String {
        val updateTimeDate = Date(timestamp)
        val updateTimeFormatter = SimpleDateFormat("MM/dd/yyyy HH:mm:ss a")
        return updateTimeFormatter.format(updateTimeDate)
    }

    fun formatCurrentTime(): String {
        return formatTimestamp(System.currentTimeMillis())
    }

    fun Boolean.toInt() = if(this) 1 else 0
}
