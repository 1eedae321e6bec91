/*
 * Stand-in for the one Anko helper the app calls (Anko is served by no registry here).
 */
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Calls the number; false when no app can place the call.
 */
fun Context.makeCall(number: String): Boolean =
    try {
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))
        true
    } catch (e: Exception) {
        // Unlike Anko, this prints no stack trace.
        false
    }
