/*
 * A teacher whose id, name, photo and bio may be null.
 */
package com.privozo.open.repository.teacher

data class TeacherOpen(
    val id: Int?,
    val name: String?,
    val photo: String?,
    val bio: String?
)
