/*
 * Holds one class as read from JSON by Gson, with snake_case keys mapped through SerializedName.
 * Several id lists arrive as bracketed strings such as "[1, 2]", and the helper methods parse them
 * into integer lists. isOverbooked compares the booked student count with capacity.
 */
package com.privozo.open.repository.resources

import com.google.gson.annotations.SerializedName
import com.privozo.open.extensions.orMinusOne

data class ClassOpen(
    var id: Int?,
    var name: String?,
    var date: String?,
    var start: String?,
    var end: String?,
    var note: String?,
    var isFree: Boolean? = false,
    @SerializedName("teacher_name")
    var teacherName: String?,
    @SerializedName("teacher_photo")
    var teacherPhoto: String?,
    var room: String?,
    var capacity: Int?,
    @SerializedName("teacher_id")
    var teacherId: Int?,
    var description: String?,
    var students: Int?,
    @SerializedName("clr")
    var color: String?,
    @SerializedName("student_ids")
    var studentIds: String?,
    @SerializedName("booking_ids")
    var bookingIds: String?,
    @SerializedName("tickets")
    var ticketIds: String?,
    @SerializedName("teacher")
    var teacher: String?,
    @SerializedName("waiting_ids")
    var waitingIds: String?,
    @SerializedName("cancelled_ids")
    var cancelledIds: String?
) {

    // Convert the string of ids to a list of integers
    fun studentsBookingsId(): List<Int> {
        // Needs the exact form "[1, 2]": brackets are removed only when both are present, and
        // entries are split on comma plus space. So "[1,2]" leaves the single entry "1,2", which
        // toIntOrNull drops. Null or "[]" gives an empty list.
        val bookings = bookingIds
            ?.removeSurrounding("[", "]")
            ?.split(", ")
            ?.filter { it.isNotEmpty() }
            ?.mapNotNull { it.toIntOrNull() } ?: listOf()

        val students = studentIds
            ?.removeSurrounding("[", "]")
            ?.split(", ")
            ?.filter { it.isNotEmpty() }
            ?.mapNotNull { it.toIntOrNull() } ?: listOf()

        // Booking ids come first, then student ids, and duplicates are kept.
        return bookings + students
    }

    // Convert the string of ids to a list of integers
    fun studentWaitingIds(): List<Int> {
        // Parsed the same way as the booking ids, so any entry that is not a number is silently
        // skipped.
        return waitingIds
            ?.removeSurrounding("[", "]")
            ?.split(", ")
            ?.filter { it.isNotEmpty() }
            ?.mapNotNull { it.toIntOrNull() } ?: listOf()
    }

    // Convert the string of ids to a list of integers
    fun studentCancelledIds(): List<Int> {
        return cancelledIds
            ?.removeSurrounding("[", "]")
            ?.split(", ")
            ?.filter { it.isNotEmpty() }
            ?.mapNotNull { it.toIntOrNull() } ?: listOf()
    }

    fun isOverbooked(allowOverbooking: Boolean): Boolean {
        // True only when a capacity is set, passes the orMinusOne check above zero, overbooking is
        // off, and students (null read as 0) reaches capacity. For example, capacity 10 with 10
        // students gives true, and 9 students gives false.
        return (capacity != null && capacity.orMinusOne() > 0 && !allowOverbooking && (students ?: 0) >= (capacity ?: 0))
    }

    /**
     * Splits on a bare comma, and "[]" yields an empty list because its lone empty entry is
     * filtered before parsing.
     */
    fun ticketIds(): List<Int> {
        // Entries are trimmed, so "[3, 4]" and "[3,4]" both give 3 and 4; a non-numeric entry
        // throws, unlike the other id lists.
        return ticketIds?.removeSurrounding("[", "]")?.split(",")?.filter { it.isNotEmpty() }?.map { it.trim().toInt() } ?: listOf()
    }
}
