package com.privozo.open.repository.network.Login

/**
 * The logged in user, the sub user acting for it (if any) and the token for further requests.
 */
data class LoginResponse(
    val user: User,
    val current: User?,
    val auth_token: String
)
