/*
 * Plain holder of an id, a name and a photo that may be null.
 */
package com.privozo.open.repository.Student

data class IdNamePhoto(val id: Int, val name: String, val photo: String?)
