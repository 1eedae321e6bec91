package com.privozo.open.repository.network.Login

/**
 * The invited person; an empty email means the code is unknown.
 */
data class InviteResponse(
    val email: String?,
    val name: String?
)
