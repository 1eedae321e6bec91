package com.privozo.open.utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Locale.US keeps the digits and separators the same whatever language the user picked.
 */
object DateTimeFormats {
    /** Dates as the server sends and takes them. */
    val databaseDate = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /** Dates as the screens show them. */
    val displayDate = SimpleDateFormat("dd.MM.yyyy", Locale.US)
}
