/*
 * Maps the list endpoint's ticket_types JSON array to ticketTypes.
 */
package com.privozo.open.repository.resources

import com.google.gson.annotations.SerializedName

data class TicketTypesResponse(
    @SerializedName("ticket_types")
    val ticketTypes: List<TicketTypeOpen>
)
