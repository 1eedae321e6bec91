/*
 * Fetches the list of class types with one GET request.
 */
package com.privozo.open.repository.resources

import io.reactivex.Observable

import retrofit2.http.GET

interface ClassTypeApi {
    @GET("class_types.json")
    fun getClassTypes(): Observable<List<ClassTypeOpen>>
}
