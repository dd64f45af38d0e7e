/*
 * Date helpers: an ISO-8601-style timestamp with a numeric zone offset, the current instant as a
 * Date, and Unix time in whole seconds.
 */
package com.garlano.mytuner.dataprovider.helpers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object DateUtils {

    @JvmStatic
    fun formatDate(date: Date?): String = if (date != null) {
        // A new formatter is built on each call, so no formatter instance is shared between
        // threads.
        val dateFormat24 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK)
        dateFormat24.format(date)
    } else {
        ""
    }

    @JvmStatic
    fun currentDate(): Date {
        val date = Date()
        val calendar: Calendar = GregorianCalendar(Locale.UK)
        calendar.setTime(date)
        return calendar.time
    }

    @JvmStatic
    fun currentTimeSeconds(): Long {
        // Integer division truncates, so 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000L
    }
}
