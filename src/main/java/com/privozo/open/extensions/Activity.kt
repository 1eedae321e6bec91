package com.privozo.open.extensions

import android.app.Activity
import android.view.View
import kotlin.Lazy

/**
 * The view lookup is deferred until first access, which must happen after setContentView. Until
 * then, findViewById has nothing to search.
 */
fun <ViewT : View> Activity.bindView(idRes: Int): Lazy<ViewT> {
    // Unsynchronized lazy is suitable because views are only touched on the main thread.
    return lazyUnsychronized { findViewById<ViewT>(idRes) }
}
