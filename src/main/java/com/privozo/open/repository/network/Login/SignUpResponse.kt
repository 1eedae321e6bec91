package com.privozo.open.repository.network.Login

/**
 * Answer of the sign up request; the app logs in afterwards, so it reads nothing from it.
 */
class SignUpResponse
