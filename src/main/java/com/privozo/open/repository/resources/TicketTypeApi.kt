/*
 * Retrofit interface for the ticket type endpoints under /ticket_type. Each call returns an RxJava
 * Observable, or a Completable for delete, and the request runs only when a caller subscribes.
 */
package com.privozo.open.repository.resources

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface TicketTypeApi {

    /**
     * The list arrives wrapped in TicketTypesResponse, not as a bare array.
     */
    @GET("/ticket_type.json")
    fun getTicketTypes(): Observable<TicketTypesResponse>

    @POST("/ticket_type.json")
    fun postTicketType(@Body ticketType: TicketTypeOpen): Observable<TicketTypeOpen>

    @GET("/ticket_type/{id}.json")
    fun getTicketType(@Path("id") id: Int): Observable<TicketTypeOpen>

    @PUT("/ticket_type/{id}.json")
    fun updateTicketType(@Path("id") id: Int, @Body ticketType: TicketTypeOpen): Observable<TicketTypeOpen>

    /**
     * Overload of the PUT on the same path that sends a string-to-string map as the body instead
     * of a whole TicketTypeOpen. It emits the updated ticket type too.
     */
    @PUT("/ticket_type/{id}.json")
    fun updateTicketType(@Path("id") id: Int, @Body data: HashMap<String, String>): Observable<TicketTypeOpen>

    @DELETE("/ticket_type/{id}.json")
    fun deleteTicketType(@Path("id") id: Int): Completable

}
