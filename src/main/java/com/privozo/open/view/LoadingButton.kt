/*
 * Wraps the framed-button layout as a text button whose text gives way to a loading indicator. The
 * constructor inflates the layout, keeps the text and loader views and hides the layout's icon.
 * setColor themes the text, the stroke background and the indicator together. setState then
 * switches between the text and the loader. Until setState is first called, the layout alone
 * decides which of the two shows.
 */
package com.privozo.open.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privozo.open.R
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.setGone
import com.wang.avi.AVLoadingIndicatorView

/**
 * Framed text button that shows a loader in place of its text while its action runs.
 */
class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * ACTIVE keeps the text and hides the loader, and LOADING does the reverse.
     */
    enum class LoadingButtonState { ACTIVE, LOADING }

    /**
     * This is the only colour setColor handles. It paints the text, the stroke and the indicator
     * the same white, so the loader matches the text it replaces.
     */
    enum class LoadingButtonColor { WHITE }

    private val buttonBody: TextView
    private val loader: AVLoadingIndicatorView

    init {
        inflate(context, R.layout.button_with_frame, this)
        buttonBody = findViewById(R.id.button_with_icon_and_test_text)
        loader = findViewById(R.id.button_with_icon_and_test_loader)
        // The shared layout has an icon slot that this button never uses, so the icon is hidden
        // once at construction.
        findViewById<ImageView>(R.id.button_with_icon_and_test_icon).gone()
    }

    fun setText(text: String) {
        buttonBody.text = text
    }

    fun setColor(color: LoadingButtonColor) {
        when (color) {
            LoadingButtonColor.WHITE -> {
                buttonBody.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                buttonBody.background = ContextCompat.getDrawable(context, R.drawable.round_white_stroke_background)
                loader.setIndicatorColor(ContextCompat.getColor(context, R.color.colorWhite))
            }
        }
    }

    fun setState(state: LoadingButtonState) {
        // The two conditions are opposite, so in either state one of the text and the loader gets
        // true and the other gets false.
        buttonBody.setGone(state == LoadingButtonState.LOADING)
        loader.setGone(state == LoadingButtonState.ACTIVE)
    }
}
