/*
 * Fetches the client schedule, sending shift and business_id as query parameters.
 */
package com.privozo.open.repository.resources

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface ClassApi {
    @GET("yclasses/client_schedule.json")
    fun clientSchedule(@Query("shift") shift: Int, @Query("business_id") businessId: Int): Observable<ScheduleResponse>
}
