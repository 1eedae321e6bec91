/*
 * Gson model of a ticket type whose constructor arguments seed renamed properties: cost becomes
 * price, classes becomes classesLeft and workshop becomes isWorkshopTicket. calculateDates uses
 * duration, units and startsFirstDay to produce display-formatted start and end dates.
 */
package com.privozo.open.repository.resources

import com.google.gson.annotations.SerializedName
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.utils.DateTimeFormats

import java.util.Calendar

class TicketTypeOpen(
    var name: String?,
    var duration: Int?,
    classes: Int?,
    cost: Double?,
    units: String?,
    startFirstDay: Boolean?,
    workshop: Boolean?,
    renewable: Boolean?,
    sellable: Boolean?) {

    /**
     * Not a constructor argument, so it stays null until set or read from JSON.
     */
    var id: Int? = null

    var units: String? = units

    var price: Double? = cost

    @SerializedName("class_types")
    var classTypes: String? = null

    @SerializedName("start_first_day")
    var startsFirstDay: Boolean? = startFirstDay

    @SerializedName("classes_left")
    var classesLeft: Int? = classes

    @SerializedName("is_workshop")
    var isWorkshopTicket: Boolean? = workshop

    var renewable: Boolean? = renewable

    /**
     * Serialized under the key whitelisted.
     */
    @SerializedName("whitelisted")
    var sellable: Boolean? = sellable

    /**
     * shift is a number of months added to the current date. The end date is null when duration is
     * -3.
     */
    fun calculateDates(shift: Int): Pair<String, String?> {

        val start = Calendar.getInstance()
        start.add(Calendar.MONTH, shift)
        if (startsFirstDay == true) {
            // Snaps the start to the first day of its month.
            start.set(Calendar.DAY_OF_MONTH, 1)
        }
        val startDate: String = DateTimeFormats.displayDate.format(start.time)

        var endDate: String? = null
        // A duration of -3 means the ticket type has no end date
        if (duration != -3) {
            // "d" means the duration is counted in days, otherwise in months
            if (units == "d") {
                // The day count includes the start day, so 30 days starting on the 1st ends on the
                // 30th.
                val day = duration?.minus(1)
                start.add(Calendar.DATE, day.orMinusOne())
            } else {
                val month = duration
                month?.let { start.add(Calendar.MONTH, month) }
                // The end is the day before the same date duration months later, so 1 month from
                // Jan 1 ends Jan 31. A null duration makes the end the day before the start.
                start.add(Calendar.DATE, -1)
            }
            endDate = DateTimeFormats.displayDate.format(start.time)
        }

        return Pair(startDate, endDate)
    }
}
