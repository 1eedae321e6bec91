/*
 * Callbacks the booking panel raises for closing and for booking, unbooking, waiting-list and
 * ticket actions on a class id.
 */
package com.privozo.open.view

interface BookingViewDelegate {
    fun onBookingViewClosed()
    fun bookBooking(classId: Int)
    fun unbookBooking(classId: Int)
    fun bookAllBookings(classId: Int)
    fun joinBookingWaitingList(classId: Int)
    fun leaveBookingWaitingList(classId: Int)
    fun bookWithTicket(classId: Int, ticketId: Int)
}
