/*
 * Default for nullable doubles, plus two-decimal text in Locale.US so the separator is always a
 * dot.
 */
package com.privozo.open.extensions

import java.util.Locale

fun Double?.orZero(): Double = this ?: 0.0

/**
 * 3.5 gives "3.50".
 */
fun Double.toTwoDigitsFormat(): String = String.format(Locale.US, "%.2f", this)
