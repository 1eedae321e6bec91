/*
 * Holds one business's profile as data read from JSON by Gson: contact details, social links,
 * ticket types, classes, teachers, rooms, enrolments, booking and cancellation settings, and
 * payment keys. Properties marked with SerializedName take their values from the snake_case JSON
 * keys given there, while the rest use the property name itself as the key. The single method
 * turns the stored currency string into a code and symbol pair.
 */
package com.privozo.open.repository.network.business

import com.google.gson.annotations.SerializedName
import com.privozo.open.repository.resources.ClassOpen
import com.privozo.open.repository.resources.ClassTypeOpen
import com.privozo.open.repository.resources.RoomOpen
import com.privozo.open.repository.resources.TicketOpen
import com.privozo.open.repository.resources.TicketTypeOpen
import com.privozo.open.repository.teacher.TeacherOpen

/**
 * Most properties are nullable, but classes, teachers, rooms, acceptedTerms and
 * requiredFieldsCompleted are not; showAllBook defaults to true and rooms to an empty list when
 * built from Kotlin code.
 */
data class Business(
    var id: Int?,
    var name: String?,
    var email: String?,
    var address: String?,
    var web: String?,
    var city: String?,
    var phone: String?,
    @SerializedName("b_email") var bEmail: String?,
    var logo: String?,
    var type: String?,
    @SerializedName("cur") var currency: String?,
    var banner: String?,
    @SerializedName("ticket_types") var ticketTypes: List<TicketTypeOpen>?,
    var classes: List<ClassOpen>,
    var teachers: List<TeacherOpen>,
    var info: String?,
    var hours: String?,
    @SerializedName("client_id") var clientId: Int?,
    var photo: String?,
    @SerializedName("can_policy") var cancPolicy: String?,
    var description: String?,
    @SerializedName("b_type") var businessType: String?,
    @SerializedName("allow_free_reg") var allowFreeReg: Boolean?,
    @SerializedName("allow_overbooking") var allowOverbooking: Boolean?,
    @SerializedName("return_message") var message: String?,
    @SerializedName("stripe_id") var stripeId: String?,
    @SerializedName("cur_student_tickets") var studentTickets: List<TicketOpen>?,
    @SerializedName("available_tickets") var availableTickets: List<TicketOpen>?,
    @SerializedName("class_types") var classTypes: List<ClassTypeOpen>?,
    var fb: String?,
    var insta: String?,
    var twitter: String?,
    @SerializedName("max_canc") val maxCanc: Int?,
    @SerializedName("max_canc_days") val maxCancDays: Int?,
    @SerializedName("pub_key") val pubKey: String?,
    @SerializedName("accepted_terms") val acceptedTerms: Boolean,
    @SerializedName("required_fields") val requiredFields: List<String>?,
    @SerializedName("terms_link") val termsLink: String?,
    @SerializedName("required_fields_completed") val requiredFieldsCompleted: Boolean,
    @SerializedName("show_book_all") val showAllBook: Boolean? = true,
    var rooms: List<RoomOpen> = listOf(),
    @SerializedName("enrolments") var studentEnrolments: List<TicketTypeOpen>?
){
    // Splits a "CODE-SYMBOL" currency value into (code, symbol)
    fun formattedCurrency(): Pair<String, String> {
        // Branches are tried in order, so null is handled before the dash test; a value without a
        // dash, such as "GBP", becomes ("", "GBP").
        return when {
            this.currency == null -> Pair("USD", "$")
            // The split uses the first dash, so "EUR-€" gives ("EUR", "€") and "A-B-C" gives ("A",
            // "B-C").
            this.currency?.contains("-") == true -> {
                Pair(this.currency?.substringBefore("-")?:"USD", this.currency?.substringAfter("-")?:"$")
            }
            else -> Pair("", this.currency?:"USD")
        }
    }

}
