/*
 * Returns the current time as a Date or as whole epoch seconds, and turns a Date into server text,
 * giving an empty string for null.
 */
package com.garlano.mytuner.dataprovider.helpers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object DateTimeHelpers {
    @JvmStatic
    fun getCurrentDate(): Date {
        val cal: Calendar = GregorianCalendar(Locale.UK)
        cal.setTime(Date())
        return cal.getTime()
    }

    @JvmStatic
    fun formatDateToServer(date: Date?): String {
        if (date == null) {
            return ""
        }

        // Z prints the offset as digits, such as +0100, and the JVM default time zone is used.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK)
        return dateFormat.format(date)
    }

    @JvmStatic
    fun getCurrentTimeInSeconds(): Long{
        return System.currentTimeMillis() / 1000
    }
}
