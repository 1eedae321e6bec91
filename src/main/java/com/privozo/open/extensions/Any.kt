/*
 * A null check that can be called on any nullable receiver.
 */
package com.privozo.open.extensions

fun Any?.isNotNull(): Boolean = this != null
