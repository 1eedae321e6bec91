/*
 * Wraps the user API calls for login, sign-up, invite checks and password reset as Rx streams that
 * run on the io scheduler and deliver on the Android main thread. Nothing is sent until a caller
 * subscribes. Only a successful login writes session state: the user as JSON under
 * "current_api_user" and the token under BaseActivity.API_USER_TOKEN, both in RxSharedPreferences.
 */
package com.privozo.open.activity.login

import androidx.lifecycle.ViewModel

import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.gson.Gson
import com.privozo.open.activity.BaseActivity
import com.privozo.open.extensions.toDatabaseFormat
import com.privozo.open.repository.network.Login.ForgotData
import com.privozo.open.repository.network.Login.InviteResponse
import com.privozo.open.repository.network.Login.LoginData
import com.privozo.open.repository.network.Login.LoginResponse
import com.privozo.open.repository.network.Login.ResetData
import com.privozo.open.repository.network.Login.SignUpData
import com.privozo.open.repository.network.Login.SignUpResponse
import com.privozo.open.repository.network.Login.User
import com.privozo.open.repository.network.Login.UserApi

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import javax.inject.Inject

class LoginViewModel @Inject constructor(
    private val userApi: UserApi,
    val rxp: RxSharedPreferences
) : ViewModel() {
    /**
     * current wins over user. If both are null, no session is written, but the token is still
     * saved.
     */
    fun login(email: String, pass: String, locale: String, state: String): Single<LoginResponse> = userApi.login(LoginData(email, pass, locale, state)).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess {
            saveUserSession(it.current ?: it.user)
            saveUserToken(it.auth_token)
        }
    fun inviteCheck(code: String): Single<InviteResponse> = userApi.inviteCheck(code).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    /**
     * Stored under its own key, apart from the session written at login.
     */
    fun saveLastLoginData(email: String) {
        rxp.getString("last_email_used").set(email)
    }
    /**
     * The password is sent again as its confirmation, the birthday is set to the current time, and
     * state is sent as the invite code.
     */
    fun register(name: String, email: String, pass: String, locale: String, state: String): Single<SignUpResponse> = userApi.signUp(
        SignUpData(
                email = email,
                password = pass,
                passwordConfirmation = pass,
                commit = "c",
                birthday = Calendar.getInstance().time.toDatabaseFormat(),
                name = name,
                local = locale,
                inviteCode = state
        )
    ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    fun resetPassword(resetData: ResetData): Completable = userApi.reset(resetData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    fun forgotPassword(email: String): Completable = userApi.forgot(ForgotData(email))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    /**
     * A null user leaves the stored session unchanged.
     */
    private fun saveUserSession(user: User?) {
        user?.let {
            rxp.getString("current_api_user").set(Gson().toJson(user))
        }
    }
    private fun saveUserToken(authToken: String) {
        rxp.getString(BaseActivity.API_USER_TOKEN).set(authToken)
    }
}
