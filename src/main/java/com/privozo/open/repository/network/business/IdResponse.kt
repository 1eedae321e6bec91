/*
 * Wraps a single nullable id returned by the payment-creation endpoint.
 */
package com.privozo.open.repository.network.business

data class IdResponse (
    val id:Int?
)
