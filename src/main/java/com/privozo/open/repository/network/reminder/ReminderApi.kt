package com.privozo.open.repository.network.reminder

/**
 * Used by the business side of the service; this app calls none of it.
 */
interface ReminderApi
