/*
 * A room; the JSON key main_room fills mainRoom, which may be null.
 */
package com.privozo.open.repository.resources

import com.google.gson.annotations.SerializedName

data class RoomOpen(
    val id: Int?,
    val name: String,
    @SerializedName("main_room") val mainRoom: Boolean?
)
