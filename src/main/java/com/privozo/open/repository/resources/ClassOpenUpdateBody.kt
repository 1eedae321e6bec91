/*
 * Body of class fields serialized by Gson with snake_case keys when updating a class. Unlike
 * ClassOpen, it carries room and class type ids and sends ticket types as one string.
 */
package com.privozo.open.repository.resources

import com.google.gson.annotations.SerializedName

/**
 * Flags default to false, and the later ids and ticketsString default to null.
 */
class ClassOpenUpdateBody(
    var id: Int?,
    var name: String?,
    var date: String?,
    var start: String?,
    var end: String?,
    var note: String?,
    @SerializedName("is_archived")
    var isArchived: Boolean? = false,
    @SerializedName("is_free")
    var isFree: Boolean? = false,
    @SerializedName("is_workshop")
    var isWorkshop: Boolean? = false,
    var color: String?,
    @SerializedName("teacher_id")
    var teacherId: Int? = null,
    @SerializedName("room_id")
    var roomId: Int? = null,
    @SerializedName("ticket_types")
    var ticketsString: String? = null,
    @SerializedName("class_type_id")
    var classTypeId: Int? = null,
)
