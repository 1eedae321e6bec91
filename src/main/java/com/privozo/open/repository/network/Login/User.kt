/*
 * Models a user account record that Gson fills from server JSON. @SerializedName maps short server
 * keys such as b_email, i_tax or cur onto Kotlin property names, and toJson writes the record back
 * out in that same server shape.
 */
package com.privozo.open.repository.network.Login

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class User(val id: Int?,
                val name: String?,
                val email: String?,
                val address: String?,
                val web: String?,
                val city: String?,
                val phone: String?,
                @SerializedName("b_email") val bEmail: String?,
                val prime: Boolean?,
                @SerializedName("i_name") val iName: String?,
                @SerializedName("i_email") val iEmail: String?,
                @SerializedName("i_phone") val iPhone: String?,
                @SerializedName("i_address") val iAddress: String?,
                @SerializedName("i_pd") val iPd: String?,
                @SerializedName("i_reg_id") val iRegId: String?,
                @SerializedName("i_tax") val iTax: Double?,
                @SerializedName("i_prefix") val iPrefix: String?,
                @SerializedName("i_number") val iNumber: Int?,
                val logo: String?,
                @SerializedName("pro_a") val pro: Boolean?,
                val premium: Boolean?,
                @SerializedName("early_bird") val earlyBird: Boolean?,
                @SerializedName("b_type") val type: String?,
                @SerializedName("user_type") val userType: String?,
                @SerializedName("cur") val currency: String?,
                @SerializedName("subscr_name_a") val subscrName: String?,
                val roles: String?,
                @SerializedName("description") val description: String?,
                @SerializedName("can_policy") val cancPolicy: String?,
                @SerializedName("photo") val photo: String?,
                @SerializedName("stripe_id") val stripeId:String?,
                @SerializedName("inj") val injury: String?,
                @SerializedName("bd") val birthday: String?,
                @SerializedName("allow_free_reg") val allowNoTicketRegistration: Boolean?,
                @SerializedName("allow_overbooking") val allowOverbooking: Boolean?
) {
    // Builds a new Gson on each call. The output uses the @SerializedName keys rather than the
    // Kotlin names. Null properties are left out, because a default Gson skips nulls.
    fun toJson(): String {
        return Gson().toJson(this)
    }
}
