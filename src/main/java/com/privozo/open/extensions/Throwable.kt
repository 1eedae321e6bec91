/*
 * Reports whether a throwable is an HttpException with status 422.
 */
package com.privozo.open.extensions

import retrofit2.HttpException

fun Throwable?.isTokenError(): Boolean {
    return try {
        (this as HttpException).code() == 422
    } catch (e: Exception) {
        false
    }
}
