/*
 * Gson reply wrapper for user endpoints: user, optional current user, message.
 */
package com.privozo.open.repository.network.Login

data class UserResponse(val user: User,
                        val current: User?,
                        val message: String?)
