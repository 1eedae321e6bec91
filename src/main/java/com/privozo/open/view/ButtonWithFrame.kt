/*
 * A framed button view built from an inflated layout holding a text, an icon and a loading
 * indicator. The constructor inflates the layout, binds the three child views, then applies the
 * optional icon and text given as XML attributes. Afterwards callers change the text, icon, color
 * theme and loading state through setters that each change only the child views they name.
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
import com.privozo.open.extensions.visible
import com.wang.avi.AVLoadingIndicatorView

class ButtonWithFrame @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * lateinit because they are bound in init, after inflate; initialize() relies on them being
     * bound first.
     */
    private lateinit var buttonIcon: ImageView
    private lateinit var buttonBody: TextView
    private lateinit var loader: AVLoadingIndicatorView

    init {
        inflate(context, R.layout.button_with_frame, this)

        buttonBody = findViewById<TextView>(R.id.button_with_icon_and_test_text)
        buttonIcon = findViewById<ImageView>(R.id.button_with_icon_and_test_icon)
        loader = findViewById<AVLoadingIndicatorView>(R.id.button_with_icon_and_test_loader)
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        // attrs is null when the view is built from code, so the layout's own icon and text
        // remain.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithFrame)
            try {
                val icon = array.getDrawable(R.styleable.ButtonWithFrame_frameButtonIcon)
                if (icon != null)
                    buttonIcon.setImageDrawable(icon)
                val text = array.getString(R.styleable.ButtonWithFrame_frameButtonText)
                if (text != null)
                    buttonBody.text = text
            } finally {
                array.recycle()
            }
        }
    }

    fun close() {
        setGone(true)
    }

    fun setText(text: String) {
        // An empty string hides the text view instead of showing an empty label.
        if (text.isEmpty())
            buttonBody.gone()
        else {
            buttonBody.visible()
            buttonBody.text = text
        }
    }

    fun setIcon(resource: Int?) {
        // A null resource clears the drawable and hides the icon, as BookingsView does for its
        // preview buttons.
        val icon = if (resource != null) ContextCompat.getDrawable(context, resource) else null
        buttonIcon.setImageDrawable(icon)
        buttonIcon.setGone(resource == null)
    }

    fun setColor(colorTheme: Int) {
        // Theme 0 colors text, icon and loader white with a white stroke; 1 uses colorPrimaryDark
        // with a blue stroke; any other value changes nothing.
        when (colorTheme) {
            0 -> {
                buttonBody.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                buttonBody.background = ContextCompat.getDrawable(context, R.drawable.round_white_stroke_background)
                buttonIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorWhite))
                loader.setIndicatorColor(ContextCompat.getColor(context, R.color.colorWhite))
            }
            1 -> {
                buttonBody.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                buttonBody.background = ContextCompat.getDrawable(context, R.drawable.round_blue_stroke_background)
                buttonIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                loader.setIndicatorColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
            }
        }
    }

    /**
     * true hides icon and text and shows the loader. false calls setGone(false) on both icon and
     * text, whatever earlier setIcon(null) or setText("") calls did to them.
     */
    fun setLoading(loading: Boolean) {
        buttonIcon.setGone(loading)
        buttonBody.setGone(loading)
        loader.setGone(!loading)
    }

    fun rotateIcon() {
        // Subtracts 180 each call, so rotation goes 0, -180, -360 and the icon faces the same way
        // after every second call.
        buttonIcon.rotation = buttonIcon.rotation - 180
    }
}
