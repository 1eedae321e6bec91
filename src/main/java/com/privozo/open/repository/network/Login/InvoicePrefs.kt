package com.privozo.open.repository.network.Login

/**
 * Invoice settings of a business user; this app sends none.
 */
class InvoicePrefs
