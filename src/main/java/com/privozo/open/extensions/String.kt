/*
 * Extension functions, mostly on String and String?, that convert text into initials, dates,
 * colors, integer lists, QR id pairs, doubles, roles, avatars and localized error messages. Others
 * strip brackets, quotes or spaces, or perform small Android actions such as toasts, clipboard
 * copies and opening a UTF-8 file writer. The functions do not call one another and can be used in
 * any order. Most parsing helpers catch failures and return null, the input, the current time or a
 * default instead.
 */
package com.privozo.open.extensions

import android.content.ClipData
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.privozo.open.R
import com.privozo.open.model.BusinessType
import com.privozo.open.utils.Constants
import com.privozo.open.utils.DateTimeFormats
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Takes the first character plus each non-space character that follows a space, then keeps at most
 * three, so "Ana Maria Lopez Diaz" gives "AML"; an empty string gives null.
 */
fun String.makeInitials(): String? {
    if (this.isNotEmpty()) {
        val builder = StringBuilder(this[0].toString())
        val stringIndexes = this.indices.filter {
            it < length && this[it] == ' ' && it + 1 < this.length && this[it + 1].toString() != " "
        }
        for (stringIndex in stringIndexes) {
            builder.append(this[stringIndex + 1])
        }
        return builder.toString().take(3)
    } else return null
}

fun String.makeToast(
    mContext: Context, @Toast.Duration length: Int = Toast.LENGTH_SHORT, position: Int = Gravity.BOTTOM,
    xOffset: Int = 0, yOffset: Int = 0,
) {
    val toast = Toast.makeText(mContext, this, length)
    toast.setGravity(position, xOffset, yOffset)
    toast.show()
}

fun String.debugToast(
    mContext: Context, @Toast.Duration length: Int = Toast.LENGTH_SHORT, position: Int = Gravity.BOTTOM,
    xOffset: Int = 0, yOffset: Int = 0
) {
    // Intentionally shows nothing
}

/**
 * Strips square brackets and all spaces, so "[1, 2, 3]" becomes "1,2,3".
 */
fun String.removeUnnecessary(): String {
    return if (this.isEmpty()) {
        ""
    } else {
        this.replace("[", "")
            .replace("]", "")
            .replace(" ", "")
    }
}
/**
 * Removes square brackets, double quotes and backslashes but keeps spaces.
 */
fun String.cleanUp(): String {
    return this.replace("[", "")
        .replace("]", "")
        .replace("\"", "")
        .replace("\\", "")
}

/**
 * Lowercases with the root locale so the result does not depend on the device language.
 */
fun String.cleanUpEmail(): String {
    return this.replace(" ", "").lowercase(Locale.ROOT)
}

/**
 * Null gives an empty string; otherwise the text is encoded to UTF-8 and decoded back with the
 * same charset.
 */
fun String?.encoded(): String {
    return if (this != null) String(
        this.toByteArray(StandardCharsets.UTF_8),
        StandardCharsets.UTF_8
    ) else ""
}

/**
 * Quotes each item, joins with commas and wraps in parentheses: [a, b] gives ("a","b"), an empty
 * list gives "()".
 */
fun List<String>.prepareStringToSearch(): String {
    val builder = StringBuilder("(")
    var first = true
    this.forEach {
        if (first) {
            first = false
        } else {
            builder.append(",")
        }
        builder.append("\"")
        builder.append(it)
        builder.append("\"")
    }
    builder.append(")")
    return builder.toString()
}

fun String.removeBrackets(): String {
    return this.replace("[", "").replace("]", "")
}


/**
 * Any parse failure yields the current time, so callers cannot tell bad input from now.
 */
fun String.toDatabaseDate(): Date {
    return try {
        DateTimeFormats.databaseDate.parse(this)
    } catch (e: Exception) {
        Calendar.getInstance().time
    }
}

/**
 * Parses a US-English abbreviated day name such as "Mon"; unparseable text gives null.
 */
fun String.toDateByDayName(): Date? {
    val format = SimpleDateFormat("EE", Locale.US)
    return try {
        format.parse(this)
    } catch (e: Exception) {
        null
    }
}

/**
 * Uses the legacy text clipboard below API 11, a plain-text ClipData otherwise; both branches
 * return true.
 */
fun String.copyToClipboard(context: Context): Boolean {
    when {
        android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB -> {
            @Suppress("DEPRECATION") val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager
            clipboard.text = this
        }
        else -> {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = ClipData.newPlainText("open_clipboard", this)
            clipboard.setPrimaryClip(clip)
        }
    }
    return true
}

/**
 * Opens this path, replacing existing content, writes the BOM bytes straight to the stream, then
 * wraps it; the caller must close the writer to flush it.
 */
@Throws(IOException::class)
fun String.createEncodedWriter(): PrintWriter {
    val stream = FileOutputStream(this)
    /* Write an UTF-8 BOM (Byte-Order-Mark). */
    stream.write(0xEF)
    stream.write(0xBB)
    stream.write(0xBF)
    return PrintWriter(OutputStreamWriter(stream, StandardCharsets.UTF_8))
}

/**
 * "1,2,3" gives [1, 2, 3]; "1, 2" or an empty string gives null, since " 2" and "" are not
 * integers.
 */
fun String?.toIntList(): List<Int>? {
    return if (this != null) try {
        this.split(",").map { it.toInt() }
    } catch (e: Exception) {
        null
    } else null
}

/**
 * Prepends "#", so "FF0000" parses; unparseable values fall back to the first Constants.openColors
 * entry.
 */
fun String.toColor(): Int {
    return try {
        Color.parseColor("#${this}")
    } catch (e: Exception) {
        Color.parseColor("#${Constants.openColors.first()}")
    }
}

/**
 * Keeps digits, spaces and hyphens, then splits at the first hyphen: "S12-34" gives (12, 34),
 * while "1-2-3" or "12 - 34" gives null.
 */
fun String?.decodeStudentQrCode(): Pair<Int, Int>? {
    if (this != null) {
        val cleanString = this.replace("[^0-9 -]".toRegex(), "")
        return if (cleanString.contains('-')) {
            try {
                Pair(
                    cleanString.substringBefore('-').toInt(),
                    cleanString.substringAfter('-').toInt(),
                )
            } catch (e: Exception) {
                null
            }
        } else null
    } else return null
}

/**
 * "eu", a string without ':' or one whose hour is not a number is returned as is. Otherwise
 * "0:10" gives "12:10 AM", "9:30" gives "9:30 AM", "12:15" gives "12:15 PM" and "14:05" gives
 * "2:05 PM".
 */
fun String.toFormattedStringTime(format: String): String {
    return (if(format == "eu" || !this.contains(":")) this
    else {
        // Text after the first colon is kept whole, so "14:05:30" gives "2:05:30 PM".
        val hour = this.substringBefore(":").toIntOrNull() ?: return this
        if(hour == 0) """12:${this.substringAfter(":")} AM"""
        else if(hour < 12) this + " AM"
        else if(hour == 12) this + " PM"
        else """${hour-12}:${this.substringAfter(":")} PM"""
    })
}

/**
 * Retries with commas turned into dots, so "3,5" gives 3.5; if that also fails, the exception
 * reaches the caller.
 */
fun String?.toDoubleWithFallback(): Double? {
    return if(this != null) {
        try {
            this.toDouble()
        } catch (e: Exception) {
            this.replace(",", ".").toDouble()
        }
    } else null
}

/**
 * Only "t" maps to Teacher; null and every other code map to Admin.
 */
fun String?.getRoleFromCode(): Constants.Companion.TeamMemberRole {
    return when {
        this == "t" -> Constants.Companion.TeamMemberRole.Teacher
        this == "a" -> Constants.Companion.TeamMemberRole.Admin
        else -> Constants.Companion.TeamMemberRole.Admin //fallback
    }
}



/**
 * Only exact matches of these messages get specific text; null or unlisted text gives the generic
 * network error.
 */
fun String?.translatedError(context: Context): String {
    if(this != null){
        return when(this) {
            "HTTP 422 Unprocessable Entity" -> context.getString(R.string.login_user_exists)
            "no_user_with_this_email" -> context.getString(R.string.api_error_user_not_found)
            "user_already_member" -> context.getString(R.string.api_error_user_already_member)
            "student_already_exist" -> context.getString(R.string.student_already_registered)
            "payment_error" -> context.getString(R.string.payment_error)
            else -> context.getString(R.string.network_error_generic )
        }
    } else {
        return context.getString(R.string.network_error_generic )
    }
}

/**
 * Only the yoga code gets the yoga drawable; null and every other value get the gym avatar.
 */
fun String?.getBusinessAvatar(context: Context): Drawable? {
    return when{
        this == BusinessType.GYM.code -> ContextCompat.getDrawable(context, R.drawable.gym_avatar)
        this == BusinessType.YOGA.code -> ContextCompat.getDrawable(context, R.drawable.yoga_avatart)
        else -> ContextCompat.getDrawable(context, R.drawable.gym_avatar)
    }
}
