package com.valsafen.android.internal.date

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal object DateUtils {

    /**
     * Parses a yyyy-MM-dd date (UTC midnight); null when the string is not such a date.
     */
    fun parseSimpleDateStringToCalendar(dateString: String): Calendar? {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        format.isLenient = false
        return try {
            val date = format.parse(dateString) ?: return null
            Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { time = date }
        } catch (e: ParseException) {
            null
        }
    }
}
