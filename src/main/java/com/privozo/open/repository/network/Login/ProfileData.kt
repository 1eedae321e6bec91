package com.privozo.open.repository.network.Login

import com.google.gson.annotations.SerializedName

/**
 * Profile fields of the signed-in user, sent to update it.
 */
data class ProfileData(
    val name: String,
    val email: String,
    val phone: String,
    val address: String,
    @SerializedName("bd") val birthday: String
)
