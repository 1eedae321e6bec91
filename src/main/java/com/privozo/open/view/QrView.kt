/*
 * Shows a barcode bitmap with a back button. show stores the caller's close callback, sets the
 * image and makes the view visible. The back button then invokes that callback. show must run
 * before the back button is tapped, because close is a lateinit property and reading it earlier
 * throws.
 */
package com.privozo.open.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.privozo.open.R
import com.privozo.open.extensions.visible

class QrView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val qrImageView: ImageView
    private val backBtn: ButtonWithTextAndIcon
    private lateinit var close: () -> Unit

    init {
        inflate(context, R.layout.student_qr_view, this)
        qrImageView = findViewById(R.id.qr_view_barcode_image)
        backBtn = findViewById(R.id.qr_view_back_btn)
        backBtn.setIcon(R.drawable.ic_arrow_back_black_24dp)
        backBtn.setText(context.getString(R.string.back))
        // The lambda reads the property at click time, so each new show call replaces the callback
        // that back will run.
        backBtn.setOnClickListener { close() }
    }


    fun show(barcode: Bitmap, close: () -> Unit) {
        this.close = close
        qrImageView.setImageBitmap(barcode)
        this.visible()
    }
}
