package com.privozo.open.extensions

import android.content.Context
import android.view.View
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * The view is hidden but keeps its space, unlike gone().
 */
fun View.inVisible() {
    visibility = View.INVISIBLE
}

/**
 * true hides the view (gone), false shows it.
 */
fun View.setGone(gone: Boolean) {
    if (gone) gone() else visible()
}

/**
 * False for both INVISIBLE and GONE.
 */
fun View.isVisible() = visibility == View.VISIBLE

/**
 * A short hop up and back, as feedback for a tap.
 */
fun View.jumpUp() {
    // Rises by an eighth of its height and back, 100 ms each way: an 80 px view moves 10 px.
    animate().translationY(-height / 8f).setDuration(100).withEndAction {
        animate().translationY(0f).setDuration(100).start()
    }.start()
}

/**
 * Slides the view in from below its own height.
 */
fun View.slideUp() {
    // Reads height, so the view must already be laid out; at height 0 nothing moves.
    startAnimation(TranslateAnimation(0f, 0f, height.toFloat(), 0f).apply { duration = 300 })
}

/**
 * Slides the view out downwards; the caller hides it afterwards.
 */
fun View.slideAwayDown() {
    startAnimation(TranslateAnimation(0f, 0f, 0f, height.toFloat()).apply { duration = 300 })
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}
