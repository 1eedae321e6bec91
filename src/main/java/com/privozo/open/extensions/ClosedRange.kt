/*
 * Returns a random integer from a closed range with both ends included. For example, 3..5 gives
 * nextInt(3) + 3, which is 3, 4 or 5.
 */
package com.privozo.open.extensions

import java.util.Random
import kotlin.ranges.ClosedRange

fun ClosedRange<Int>.random() =
        Random().nextInt((endInclusive + 1) - start) + start
