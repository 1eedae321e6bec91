/*
 * Turns a null Int into -1, the value ProfileActivity also uses for a missing id.
 */
package com.privozo.open.extensions

fun Int?.orMinusOne(): Int = this ?: -1
