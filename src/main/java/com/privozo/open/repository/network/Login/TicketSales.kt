package com.privozo.open.repository.network.Login

/**
 * Ticket sales report of a business user; this app reads none of it.
 */
class TicketSales
