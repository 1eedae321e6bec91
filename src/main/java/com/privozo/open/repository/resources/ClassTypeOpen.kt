package com.privozo.open.repository.resources

import com.google.gson.annotations.SerializedName

/**
 * Every field is null when the server leaves it out.
 */
data class ClassTypeOpen(
    val name: String?,
    val rules: List<String>?,
    /** Ticket types valid for this class type; empty or null means all of them. */
    @SerializedName("special_tickets") val specialTickets: List<TicketTypeOpen>?
)
