package com.privozo.open.utils

/**
 * The kinds of studio data a list can show.
 */
enum class StudioDataType {
    /**
     * ListOfStringsView tells only ROOMS apart; every other type gets the teachers' "all" label.
     */
    TEACHERS, ROOMS, TICKETS, TICKET_TYPES, CATEGORY, PAYMENT_TYPES
}
