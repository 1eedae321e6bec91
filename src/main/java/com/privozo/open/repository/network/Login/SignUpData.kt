/*
 * Gson writes passwordConfirmation as password_confirmation and inviteCode as invite_code; all
 * other fields keep their Kotlin names.
 */
package com.privozo.open.repository.network.Login

import com.google.gson.annotations.SerializedName

data class SignUpData(
    val email: String,
    val password: String,
    @SerializedName("password_confirmation") val passwordConfirmation: String,
    val commit: String,
    val birthday: String,
    val name: String,
    val local: String,
    @SerializedName("invite_code") val inviteCode: String
)
