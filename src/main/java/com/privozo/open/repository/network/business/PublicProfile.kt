/*
 * Holds a business's public profile and setup flags parsed from JSON, with Gson mapping snake_case
 * keys.
 */
package com.privozo.open.repository.network.business

import com.google.gson.annotations.SerializedName

/**
 * The false default for public applies only to Kotlin construction; Gson does not run this
 * constructor, so a missing key leaves null.
 */
data class PublicProfile(
    val description: String?,
    val logo:String?,
    val photo:String?,
    val public:Boolean?=false,
    @SerializedName("can_policy")
    val cancPolicy:String?,
    @SerializedName("allow_free_reg")
    val allowFreeReg:Boolean?,
    @SerializedName("stripe_id")
    val stripeId:String?,
    @SerializedName("teachers_done")
    val teachersDone:Boolean?,
    @SerializedName("class_types_done")
    val classTypesDone:Boolean?,
    @SerializedName("ticket_types_done")
    val ticketTypesDone:Boolean?,
    @SerializedName("allow_overbooking")
    val allowOverbooking:Boolean?
)
