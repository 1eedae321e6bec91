/*
 * Carries one email field, serialized by Gson under the name email.
 */
package com.privozo.open.repository.network.Login

data class ForgotData(val email: String)
