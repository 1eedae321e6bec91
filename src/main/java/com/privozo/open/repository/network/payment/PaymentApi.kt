/*
 * One POST endpoint taking an arbitrary parameter map as the JSON body and returning the raw,
 * unparsed response body.
 */
package com.privozo.open.repository.network.payment

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.POST

interface PaymentApi {
    @POST("payments/create_payment_intent.json")
    fun createPaymentIntent(@Body params: HashMap<String, Any>): Observable<ResponseBody>
}
