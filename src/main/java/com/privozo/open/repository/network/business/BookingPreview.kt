/*
 * Carries only a logo string from a server response, possibly null.
 */
package com.privozo.open.repository.network.business

data class BookingPreview (
    val logo:String?
)
