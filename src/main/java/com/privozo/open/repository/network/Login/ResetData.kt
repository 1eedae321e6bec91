/*
 * Holds an email, a password and a token, serialized under those names.
 */
package com.privozo.open.repository.network.Login

data class ResetData(
    val email: String,
    val password: String,
    val token: String
)
