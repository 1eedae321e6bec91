/*
 * Receives the id and month-shift ordinal of a tapped ticket type.
 */
package com.privozo.open.adapters

interface TicketTypeDelegate {
    fun onTicketTypeSelected(id: Int, monthShift: Int)
}
