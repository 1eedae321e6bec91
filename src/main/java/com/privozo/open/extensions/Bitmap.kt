package com.privozo.open.extensions

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Methods to change black color of the image icon to the passed color.
 * Color is in format of android.graphics.Color
 */
fun Bitmap.changeColor(color: Int) {
    // The whole bitmap is copied into one array, so memory grows with width times height.
    val count = height * width
    val newPixels = IntArray(count)
    getPixels(newPixels, 0, width, 0, 0, width, height)
    for (i in newPixels.indices) {
        // Only exact opaque black (0xFF000000) is replaced. Near-black pixels and anti-aliased
        // edges keep their original color.
        if (newPixels[i] == Color.BLACK) {
            newPixels[i] = color
        }
    }
    // This writes back into the same bitmap, which throws if the bitmap is immutable.
    setPixels(newPixels, 0, width, 0, 0, width, height)
}
