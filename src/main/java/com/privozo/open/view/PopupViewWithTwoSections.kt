/*
 * Shows a popup card with a title, message, optional icon, a confirm button, an optional cancel
 * button, an optional "don't show" action and an optional row of language choices. The init block
 * inflates the layout once and caches the child views. setData fills those views, attaches click
 * listeners and makes the popup visible. close clears the text, icon and the two button listeners,
 * then hides the popup. Choosing a language saves the locale through LocaleHelper and recreates
 * the host, so the context must be an Activity.
 */
package com.privozo.open.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.privozo.open.R
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.visible
import com.privozo.open.utils.LocaleHelper
import java.util.Locale

class PopupViewWithTwoSections @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val headerMainText: TextView
    private val bodyMainText: TextView
    private var iconMain: ImageView
    private var buttonConfirm: ButtonWithText
    private var buttonCancel: ButtonWithText
    private var closeButton: View
    private var mainView: CardView
    private var dontShowBtn: View

    init {
        inflate(context, R.layout.view_popup_with_two_sections, this)
        headerMainText = findViewById(R.id.popup_header_1)
        bodyMainText = findViewById(R.id.popup_body_1)
        iconMain = findViewById(R.id.popup_icon_1)
        buttonConfirm = findViewById(R.id.button_ok)
        buttonCancel = findViewById(R.id.button_dont_show_again)
        closeButton = findViewById(R.id.info_popup_close_button)
        mainView = findViewById(R.id.info_popup_view)
        dontShowBtn = findViewById(R.id.popup_dont_show)
    }


    fun setData(
        title: String,
        showLanguages: Boolean? = false,
        message: String,
        icon: Int?,
        mainButtonAction: () -> Unit,
        cancelButtonAction: (() -> Unit)? = null,
        mainButtonText: String,
        cancelButtonText: String? = null,
        backgroundColor: Int? = null,
        actionDontShow: (() -> Unit)? = null
    ) {

        // Only cancelButtonAction decides whether the cancel button is shown, so passing
        // cancelButtonText without an action leaves the button hidden.
        if (cancelButtonAction == null) buttonCancel.gone() else buttonCancel.visible()

        closeButton.setOnClickListener { close() }
        headerMainText.text = title
        bodyMainText.text = message


        actionDontShow?.let {
            dontShowBtn.visible()
            // The popup is closed before the callback runs, so the callback sees the popup already
            // hidden.
            dontShowBtn.setOnClickListener {
                close()
                actionDontShow.invoke()
            }
        }

        // Button labels are upper-cased with the device's default locale, so the result follows
        // the current language rules.
        buttonConfirm.setText(mainButtonText.uppercase(Locale.getDefault()))
        // Confirming does not close the popup; the caller's action must call close() if the popup
        // should disappear.
        buttonConfirm.setOnClickListener { mainButtonAction.invoke() }
        // A null icon hides the image view; a non-null value is treated as a drawable resource id.
        icon?.let { iconMain.setImageDrawable(ContextCompat.getDrawable(context, it)) } ?: iconMain.gone()
        cancelButtonAction?.let { buttonCancel.setOnClickListener { cancelButtonAction.invoke() } }
        cancelButtonText?.let { buttonCancel.setText(it.uppercase(Locale.getDefault())) }
        backgroundColor?.let { mainView.setCardBackgroundColor(ContextCompat.getColor(context, it)) }

        // showLanguages is nullable, and null is treated the same as false.
        if (showLanguages ?: false) {
            setupLanguages()
        }

        visible()
    }

    /**
     * Each of the three language labels uses the same click pattern. It highlights the tapped
     * label with the stroke background, clears the other two, stores the locale code and recreates
     * the Activity. The cast throws ClassCastException if the view was built with a non-Activity
     * context.
     */
    private fun setupLanguages() {
        val languagesContainer: LinearLayout = findViewById(R.id.info_popup_languages_container)
        val engLang: TextView = findViewById(R.id.popup_lang_eng)
        val ruLang: TextView = findViewById(R.id.popup_lang_ru)
        val espLang: TextView = findViewById(R.id.popup_lang_esp)

        languagesContainer.visible()

        // The locale string is matched by substring, and "ru" is checked first. For example,
        // "ru_RU" highlights Russian, "es_ES" highlights Spanish, and anything else, such as
        // "en_US", highlights English.
        var currentLang = Locale.getDefault().toString()

        espLang.setOnClickListener {
            espLang.setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.round_white_stroke_background
                )
            )
            ruLang.setBackground(null)
            engLang.setBackground(null)
            LocaleHelper.setLocale(context, "es")
            (context as Activity).recreate()
        }

        ruLang.setOnClickListener {
            ruLang.setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.round_white_stroke_background
                )
            )
            espLang.setBackground(null)
            engLang.setBackground(null)
            LocaleHelper.setLocale(context, "ru")
            (context as Activity).recreate()
        }

        engLang.setOnClickListener {
            engLang.setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.round_white_stroke_background
                )
            )
            espLang.setBackground(null)
            ruLang.setBackground(null)
            LocaleHelper.setLocale(context, "eng")
            (context as Activity).recreate()
        }

        // Highlight the language matching the current locale, English by default
        if (currentLang.contains("ru")) {
            ruLang.setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.round_white_stroke_background
                )
            )
            espLang.setBackground(null)
            engLang.setBackground(null)
        } else if (currentLang.contains("es")) {
            espLang.setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.round_white_stroke_background
                )
            )
            ruLang.setBackground(null)
            engLang.setBackground(null)
        } else {
            engLang.setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.round_white_stroke_background
                )
            )
            espLang.setBackground(null)
            ruLang.setBackground(null)
        }
    }

    /**
     * The confirm and cancel listeners are removed, so their callbacks cannot fire while the popup
     * is hidden.
     */
    fun close() {
        headerMainText.text = ""
        bodyMainText.text = ""
        iconMain.setImageDrawable(null)
        buttonConfirm.setOnClickListener(null)
        buttonCancel.setOnClickListener(null)
        gone()
    }
}
