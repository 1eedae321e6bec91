/*
 * Picks a placeholder background drawable from a business's type code.
 */
package com.privozo.open.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.privozo.open.R
import com.privozo.open.model.BusinessType
import com.privozo.open.repository.network.business.Business

/**
 * Get Drawable background for the business depending on [BusinessType]
 * of the [Business].
 */
fun Business.getBackgroundPlaceholder(context: Context): Drawable? {
    // The type is compared with the code of GYM, YOGA and DANCE in that order. Any other value of
    // type gets back_placeholder.
    return when (this.type) {
        BusinessType.GYM.code -> ContextCompat.getDrawable(
                context,
                R.drawable.gym_background)
        BusinessType.YOGA.code -> ContextCompat.getDrawable(
                context,
                R.drawable.yoga_white)
        BusinessType.DANCE.code -> ContextCompat.getDrawable(
                context,
                R.drawable.dance_dark)
        else -> ContextCompat.getDrawable(context, R.drawable.back_placeholder)
    }
}
