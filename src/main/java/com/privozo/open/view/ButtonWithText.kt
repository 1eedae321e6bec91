/*
 * A framed button with only a text body, inflated from its own layout, whose label and two-value
 * color theme can be changed after construction.
 */
package com.privozo.open.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privozo.open.R
import com.privozo.open.extensions.setGone

class ButtonWithText @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    /**
     * Must stay above buttonBody's initializer, because Kotlin runs them in declaration order and
     * the lookup needs the inflated layout.
     */
    init {
        inflate(context, R.layout.button_with_text, this)
    }

    private val buttonBody = findViewById<TextView>(R.id.button_body)

    fun close() {
        setGone(true)
    }

    fun setText(text: String) {
        // Unlike the icon buttons, an empty string is assigned as is and the text view stays
        // visible.
        buttonBody.text = text
    }

    fun setColor(colorTheme: Int) {
        // 0 gives white text with a white stroke, 1 colorPrimaryDark text with a blue stroke;
        // other values leave the current styling untouched.
        when (colorTheme) {
            0 -> {
                buttonBody.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                buttonBody.background = ContextCompat.getDrawable(context, R.drawable.round_white_stroke_background)
            }
            1 -> {
                buttonBody.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                buttonBody.background = ContextCompat.getDrawable(context, R.drawable.round_blue_stroke_background)
            }
        }
    }
}
