/*
 * Helpers for reformatting date-time text: one parses a string with one formatter and prints it
 * with another, and the other joins the context's system date and time patterns with a single
 * space.
 */
package com.syrezo.opk.tasker

import android.content.Context
import android.text.format.DateFormat

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

fun String.toDeviceDateTimeFormat(
    dbFormatter: DateTimeFormatter,
    deviceFormatter: DateTimeFormatter
): String {
    // This throws DateTimeParseException when the text does not match dbFormatter.
    val dateTime = LocalDateTime.parse(this, dbFormatter)
    return dateTime.format(deviceFormatter)
}

fun Context.systemDateTimeFormat(): String {
    val dateFormat = DateFormat.getDateFormat(this)
    val timeFormat = DateFormat.getTimeFormat(this)

    val fullPattern = (dateFormat as SimpleDateFormat).toPattern() + " " +
            (timeFormat as SimpleDateFormat).toPattern()

    return fullPattern
}
