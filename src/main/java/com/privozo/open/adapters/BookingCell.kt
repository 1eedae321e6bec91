/*
 * Receives the Booking whose card was tapped in BookingAdapter.
 */
package com.privozo.open.adapters

import com.privozo.open.repository.network.business.Booking

interface BookingCell {
    fun bookingPreview(booking: Booking)
}
