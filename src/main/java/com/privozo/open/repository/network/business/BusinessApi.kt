/*
 * Declares the Retrofit endpoints for business lists and profiles, class schedules, booking and
 * waiting lists, account and ticket creation, and starting a payment. Each call returns an RxJava
 * Observable that runs the HTTP request when subscribed and emits the parsed body. Booking,
 * waiting-list, account and ticket calls all answer with a Business, while the payment call yields
 * only an IdResponse.
 */
package com.privozo.open.repository.network.business

import com.privozo.open.repository.resources.ScheduleResponse
import com.privozo.open.repository.resources.TicketOpen

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** ****************************** Business ************************************ */
interface BusinessApi {
    @GET("businesses.json")
    fun getBusinesses():Observable<List<Business>>

    @GET("businesses/{id}/public_profile.json")
    fun publicProfile(@Path("id")id:Int) :Observable<PublicProfile>

    /**
     * Both query parameters default to null, and Retrofit leaves out null query values, so callers
     * can fetch a business without sending app version or device name.
     */
    @GET("businesses/{id}.json")
    fun getBusiness(@Path("id")id:Int,@Query("app_version")appVersion:Int?=null,@Query("device_name")deviceName:String?=null):Observable<Business>

    /**
     * The path already carries client_app=true; Retrofit appends business_id and shift after it,
     * so all three end up in one query string.
     */
    @GET("yclasses/schedule.json?client_app=true")
    fun getSchedule(@Query("business_id")businessId:Int, @Query("shift")shift:Int):Observable<ScheduleResponse>

    /**
     * ticketId is left out of the URL when it stays null.
     */
    @PUT("yclasses/{id}/book_class.json")
    fun bookClass(
        @Path("id")classId:Int,
        @Query("business_id")businessId:Int,
        @Query("user_student_id")studentUserId:Int,
        @Query("ticket_id")ticketId:Int?=null
    ):Observable<Business>

    @PUT("yclasses/{id}/mass_booking.json")
    fun bookAllClasses(
        @Path("id")classId:Int,
        @Query("business_id")businessId:Int,
        @Query("user_student_id")studentUserId:Int
    ):Observable<Business>

    /**
     * Unlike the neighbouring calls, the businessId argument is sent under user_id and
     * studentUserId under student_user_id.
     */
    @PUT("yclasses/{id}/unbook_class.json")
    fun unBookClass(
        @Path("id")classId:Int,
        @Query("user_id")businessId:Int,
        @Query("student_user_id")studentUserId:Int
    ):Observable<Business>

    @PUT("yclasses/{id}/add_to_waiting.json")
    fun joinWaitingList(
        @Path("id")classId:Int,
        @Query("business_id")businessId:Int,
        @Query("user_student_id")studentUserId:Int
    ):Observable<Business>

    @PUT("yclasses/{id}/leave_waiting.json")
    fun leaveWaitingList(
        @Path("id")classId:Int,
        @Query("business_id")businessId:Int,
        @Query("user_student_id")studentUserId:Int
    ):Observable<Business>

    @POST("businesses/create_account.json")
    fun createAccount(@Query("business_id")businessId:Int):Observable<Business>

    /**
     * The ticket travels as the request body while the three ids go as query parameters.
     */
    @POST("businesses/create_ticket.json")
    fun createTicket(
        @Query("student_id")studentId:Int,
        @Query("business_id")businessId:Int,
        @Query("user_student_id")studentUserId:Int,
        @Body ticket:TicketOpen
    ):Observable<Business>

    /** *************         BUY       *********************** */
    @POST("products/create_payment.json")
    fun getTransactionId(@Query("business_id")businessId:Int):Observable<IdResponse>
}
