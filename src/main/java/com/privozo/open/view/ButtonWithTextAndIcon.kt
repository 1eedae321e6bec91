/*
 * A button view with an icon, a text and a loading indicator, used by BookingsView as its back
 * button. The constructor inflates its layout, binds the three children and then applies the icon
 * and text attributes from XML if any are given. Callers then switch text, icon, color theme and a
 * loading state in which the loader replaces icon and text. The child view ids are the same ones
 * ButtonWithFrame looks up in its own layout.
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

class ButtonWithTextAndIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * Bound in init right after inflate and before initialize(), which writes into them.
     */
    private lateinit var buttonIcon: ImageView
    private lateinit var buttonBody: TextView
    private lateinit var loader: AVLoadingIndicatorView

    init {
        inflate(context, R.layout.button_with_icon_and_text, this)

        buttonBody = findViewById<TextView>(R.id.button_with_icon_and_test_text)
        buttonIcon = findViewById<ImageView>(R.id.button_with_icon_and_test_icon)
        loader = findViewById<AVLoadingIndicatorView>(R.id.button_with_icon_and_test_loader)
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        // Only views declared in XML carry attributes; when built from code the inflated defaults
        // are kept.
        if (attrs != null) {
            // Read from this view's own styleable, so the attribute names differ from
            // ButtonWithFrame's even though the child ids match.
            val array = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithTextAndIcon)
            try {
                val icon = array.getDrawable(R.styleable.ButtonWithTextAndIcon_iconButtonIcon)
                if (icon != null)
                    buttonIcon.setImageDrawable(icon)
                val text = array.getString(R.styleable.ButtonWithTextAndIcon_iconButtonText)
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
        // Empty text hides the label, so a button can show only its icon.
        if (text.isEmpty())
            buttonBody.gone()
        else {
            buttonBody.visible()
            buttonBody.text = text
        }
    }

    fun setIcon(resource: Int?) {
        // null clears the image and hides the icon view; a resource id loads the drawable through
        // ContextCompat and shows it.
        val icon = if (resource != null) ContextCompat.getDrawable(context, resource) else null
        buttonIcon.setImageDrawable(icon)
        buttonIcon.setGone(resource == null)
    }

    fun setColor(colorTheme: Int) {
        // 0 is the white theme and 1 the colorPrimaryDark theme; each also tints the icon and
        // loader, and any other value is ignored.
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

    fun setLoading(loading: Boolean) {
        // Turning loading off makes icon and text visible again even if an earlier setIcon(null)
        // or setText("") had hidden them.
        buttonIcon.setGone(loading)
        buttonBody.setGone(loading)
        loader.setGone(!loading)
    }

    fun rotateIcon() {
        // Each call turns the icon a further 180 degrees counter-clockwise, and the value keeps
        // growing: -180, -360, -540.
        buttonIcon.rotation = buttonIcon.rotation - 180
    }
}
