/*
 * Retrofit endpoints for student records; each call returns an Observable that emits the parsed
 * JSON body.
 */
package com.privozo.open.repository.Student

import com.privozo.open.repository.network.business.Booking

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface StudentsApi {
    /**
     * The student id goes into the path and business_id into the query, the same way for the read,
     * update and photo calls.
     */
    @GET("students/{id}.json")
    fun getStudent(@Path("id") id: Int, @Query("business_id") businessId: Int): Observable<StudentResponse>

    @PUT("students/{id}.json")
    fun updateStudent(@Path("id") id: Int, @Query("business_id") businessId: Int, @Body student: StudentOpen): Observable<StudentResponse>

    @PUT("students/{id}/update_photo.json")
    fun updateStudentPhoto(@Path("id") id: Int, @Query("business_id") businessId: Int, @Query("photo") photo: String): Observable<StudentResponse>

    /**
     * This call takes a user id rather than a student id, under the users path.
     */
    @GET("users/{id}/bookings.json")
    fun getStudentBookings(@Path("id") userId: Int): Observable<List<Booking>>
}
