package com.privozo.open.extensions

import com.privozo.open.utils.DateTimeFormats
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * getClassDateStringPair compares these strings to spot today, so this format decides what counts
 * as the same day.
 */
fun Date.toDatabaseFormat(): String = DateTimeFormats.databaseDate.format(this)

/**
 * Used after the day name in toDayNameAndDateFormat.
 */
fun Date.toDisplayFormat(): String = DateTimeFormats.displayDate.format(this)

/**
 * "Mon" for a Monday, in the current language.
 */
fun Date.toShortDayName(): String = SimpleDateFormat("EEE", Locale.getDefault()).format(this)

/**
 * "Monday 03.05.2021", in the current language.
 */
fun Date.toDayNameAndDateFormat(): String =
    "${SimpleDateFormat("EEEE", Locale.getDefault()).format(this)} ${toDisplayFormat()}"

/**
 * The first part is "today" when the date is today and empty otherwise; the second is the day name
 * and date to show.
 */
fun Date.getClassDateStringPair(): Pair<String, String> =
    Pair(if (toDatabaseFormat() == Date().toDatabaseFormat()) "today" else "", toDayNameAndDateFormat())
