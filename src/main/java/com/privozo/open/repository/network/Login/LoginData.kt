package com.privozo.open.repository.network.Login

/**
 * Body of the login request.
 */
data class LoginData(
    val email: String,
    val password: String,
    val locale: String,
    val state: String
)
