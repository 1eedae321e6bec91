/*
 * Data class for one ticket as read from or written to JSON by Gson, where @SerializedName maps
 * snake_case keys such as classes_left, pt and tt_id to these property names. All fields are
 * mutable vars and most are nullable, so a missing key can leave them null.
 */
package com.privozo.open.repository.resources

import com.google.gson.annotations.SerializedName
import com.privozo.open.repository.Student.StudentOpen

/**
 * The ticket points to its student twice, by studentId and by an embedded StudentOpen, and to its
 * type through ticketTypeId. The defaults (startFirstDay true, paymentType "n") apply only when
 * Kotlin code builds the object without those arguments.
 */
data class TicketOpen(
    var id: Int?,
    var name:String,
    @SerializedName("classes_left")
    var classesLeft: Int?,
    @SerializedName("total_classes")
    var classesTotal: Int?,
    var start: String?,
    @SerializedName("purchase_date")
    var purchaseDate: String?,
    var end: String?,
    @SerializedName("start_first_day")
    var startFirstDay: Boolean? = true,
    var note: String?,
    @SerializedName("is_workshop_ticket")
    var isWorkshopTicket: Boolean? = false,
    @SerializedName("pt")
    var paymentType: String? = "n",
    @SerializedName("student_id")
    var studentId: Int?,
    var active: Boolean = false,
    @SerializedName("is_archived")
    var isArchived: Boolean = false,
    var price: Double?,
    var student: StudentOpen?,
    var duration: Int?,
    var units: String?,
    @SerializedName("tt_id")
    var ticketTypeId: Int?,
    var renewable: Boolean?,
    @SerializedName("transaction_id")
    var transactionId: Int?
)
