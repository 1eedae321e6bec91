package com.privozo.open.repository.Student

import com.google.gson.annotations.SerializedName

/**
 * A member as a client of one business.
 */
data class StudentOpen(
    val id: Int?,
    val name: String?,
    val email: String?,
    val phone: String?,
    val address: String?,
    @SerializedName("bd") val birthday: String?,
    val photo: String?
)
