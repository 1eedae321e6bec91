/*
 * Declares Retrofit endpoints for sign-in, sign-up, profile updates, password recovery and team
 * management. Single carries one-shot auth replies, Observable carries user and team data, and
 * Completable is used where only success or failure matters. Retrofit sends a request only when
 * its returned stream is subscribed.
 */
package com.privozo.open.repository.network.Login

import com.privozo.open.repository.network.business.BookingPreview

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {
    @POST("/auth/login.json")
    fun login(@Body loginData: LoginData) : Single<LoginResponse>
    @POST("/signup.json")
    fun signUp(@Body signUpData: SignUpData) : Single<SignUpResponse>

    @GET("/users/{id}.json")
    fun getUser(@Path("id") userId: Int?) : Observable<UserResponse>
    /**
     * The three updateUser overloads hit the same PUT path and differ only in body type, so the
     * overload chosen decides which fields are sent.
     */
    @PUT("/users/{id}.json")
    fun updateUser(@Path("id") userId: Int, @Body invoicePrefs: InvoicePrefs) : Observable<UserResponse>
    @PUT("/users/{id}.json")
    fun updateUser(@Path("id") userId: Int, @Body profileData: ProfileData) : Observable<UserResponse>
    @PUT("/users/{id}.json")
    fun updateUser(@Path("id") userId: Int, @Body data: HashMap<String, String>): Observable<UserResponse>
    @PUT("/users/{id}/update_locale.json")
    fun updateUserLocale(@Path("id") userId: Int, @Query("locale") locale: String) : Observable<UserResponse>
    /**
     * Sends the currency as the cur query parameter with no body, on the same path as updateUser.
     */
    @PUT("/users/{id}.json")
    fun updateUserCurrency(@Path("id") userId: Int, @Query("cur") currency: String): Observable<UserResponse>
    @POST("/users/rem_account.json")
    fun deleteAccount() : Completable
    @GET("/auth/auth_with_invite.json")
    fun inviteCheck(@Query("invite") invite: String) : Single<InviteResponse>

    @POST("/password/forgot.json")
    fun forgot(@Body forgotData: ForgotData) : Completable
    @POST("/password/reset.json")
    fun reset(@Body resetData: ResetData) : Completable
    @GET("/users/{id}/get_team.json")
    fun getTeam(@Path("id") userId: Int) : Observable<TeamResponse>

    @GET("/users/{id}/ticket_sales.json")
    fun getTicketSales(@Path("id") userId: Int, @Query("start") start: String, @Query("end") end: String) : Observable<TicketSales>

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root.
     */
    @GET("users/{id}/bookings_preview.json")
    fun bookingPreview(@Path("id") userId: Int) : Observable<List<BookingPreview>>

    /**
     * The member email and role travel as query parameters, not in a body, and the reply is parsed
     * as a TeamResponse.
     */
    @POST("/users/{id}/add_team_member.json")
    fun addTeamMember(@Path("id") userId: Int, @Query("member_email") email: String, @Query("member_role") role: String) : Observable<TeamResponse>
    @POST("/users/{id}/delete_team_member.json")
    fun deleteTeamMember(@Path("id") userId: Int, @Query("member_email") email: String) : Observable<TeamResponse>
}
