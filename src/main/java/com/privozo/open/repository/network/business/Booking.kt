/*
 * Holds one booking parsed from server JSON; every field is nullable, so a missing key leaves null
 * instead of failing the parse.
 */
package com.privozo.open.repository.network.business

import com.google.gson.annotations.SerializedName

data class Booking(
    val id: Int?,
    val name: String?,
    val date: String?,
    val start: String?,
    @SerializedName("teacher_name")
    val teacherName: String?,
    @SerializedName("teacher_photo")
    val teacherPhoto: String?,
    val room: String?,
    @SerializedName("business_id")
    val businessId: Int?
)
