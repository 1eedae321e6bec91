/*
 * Extension helpers for activities: lazy view lookup and opening a mail composer.
 */
package com.privozo.open.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import kotlin.Lazy

fun <ViewT : View> Activity.bindView(idRes: Int): Lazy<ViewT> {
    // The lookup runs only on first access and its result is kept, so reading the property before
    // the layout is set would cache whatever findViewById returned at that moment.
    return lazyUnsynchronized { findViewById<ViewT>(idRes) }
}

@JvmName("bindViewOf")
fun <ViewT : View> bindView(activity: Activity, id: Int): Lazy<ViewT> = activity.bindView(id)

/**
 * Opens a new mail to the addresses in the user's mail app.
 */
fun Activity.sendEmail(addresses: Array<String>, subject: String) {
    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        .putExtra(Intent.EXTRA_EMAIL, addresses)
        .putExtra(Intent.EXTRA_SUBJECT, subject))
}
