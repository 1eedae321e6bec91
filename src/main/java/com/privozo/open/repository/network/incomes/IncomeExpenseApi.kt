package com.privozo.open.repository.network.incomes

/**
 * Used by the business side of the service; this app calls none of it.
 */
interface IncomeExpenseApi
