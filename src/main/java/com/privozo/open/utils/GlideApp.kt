package com.privozo.open.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry point for image loading, in place of the class Glide's annotation processor would generate.
 */
object GlideApp {
    /**
     * Glide's own request manager for the context, so loads follow that context's lifecycle.
     */
    fun with(context: Context): RequestManager = Glide.with(context)
}
