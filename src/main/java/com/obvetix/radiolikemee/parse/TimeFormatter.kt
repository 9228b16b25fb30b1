package com.obvetix.radiolikemee.parse

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Formats programme start times, play times and dates, all given in milliseconds. */
object TimeFormatter {

    /** Clock time, e.g. "14:05". */
    @JvmStatic
    fun formatTime(millis: Long?): String =
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis ?: 0L))

    @JvmStatic
    fun formatDuration(millis: Long?): String = DurationFormatter.formatDuration(millis)

    /** Date, e.g. "24.12.2020". */
    @JvmStatic
    fun formatMillis(millis: Long?): String =
        SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(millis ?: 0L))
}
