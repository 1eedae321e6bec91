/*
 * Appends text to the stored preference string, separated by "|||".
 */
package com.privozo.open.extensions

import com.f2prateek.rx.preferences2.Preference

fun Preference<String>.update(text: String) {
    this.set(this.get() + "|||" + text)
}
