package com.privozo.open.repository.resources

import com.google.gson.annotations.SerializedName

/**
 * The classes of one week, with its first and last day in database format.
 */
data class ScheduleResponse(
    val classes: List<ClassOpen>?,
    @SerializedName("week_start") val weekStart: String?,
    @SerializedName("date_end") val dateEnd: String?
)
