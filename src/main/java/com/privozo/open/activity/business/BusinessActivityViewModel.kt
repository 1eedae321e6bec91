/*
 * Exposes one business screen's server calls as RxJava streams. Each method starts a request on
 * the io scheduler and handles the result on the Android main thread. Results are pushed through
 * the public PublishSubjects, so the UI observes those rather than return values. The lateinit
 * business field is shared state: getBusiness, the booking calls and createAccount set it, and
 * every business-scoped call reads its id. Only getBusiness, getTransactionId and login are
 * tracked for stop(); the other calls hand their Disposable to the caller.
 */
package com.privozo.open.activity.business

import androidx.lifecycle.ViewModel

import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.gson.Gson
import com.privozo.open.activity.BaseActivity
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.repository.network.Login.LoginData
import com.privozo.open.repository.network.Login.User
import com.privozo.open.repository.network.Login.UserApi
import com.privozo.open.repository.network.business.Business
import com.privozo.open.repository.network.business.BusinessApi
import com.privozo.open.repository.resources.ClassApi
import com.privozo.open.repository.resources.ScheduleResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

class BusinessActivityViewModel @Inject constructor(
    private val classApi: ClassApi,
    private val userApi: UserApi,
    private val businessApi: BusinessApi,
    val rxp: RxSharedPreferences
) : ViewModel() {

    /**
     * Replaced wholesale by every response that returns a Business, so later calls use the id the
     * server last sent.
     */
    lateinit var business: Business
    /**
     * Holds only the requests added by getBusiness, getTransactionId and login; once stop()
     * disposes it, add() disposes anything new at once.
     */
    private val subscriptions = CompositeDisposable()

    // UI Events
    val onError = PublishSubject.create<Throwable>()
    /**
     * PublishSubjects do not replay, so an observer only sees events sent after it subscribes.
     */
    val onSuccess = PublishSubject.create<Boolean>()
    val onLoggedIn = PublishSubject.create<Boolean>()
    /**
     * Emits true when a request is subscribed, on the subscribing thread, and false after a
     * successful result. Error paths emit only onError, not false.
     */
    val onLoading = PublishSubject.create<Boolean>()
    val onClose = PublishSubject.create<Boolean>()
    val onBusinessLoaded = PublishSubject.create<Business>()
    val onTransactionIdLoaded = PublishSubject.create<Int>()
    val onScheduleLoaded = PublishSubject.create<ScheduleResponse>()
    val onStateChanged = PublishSubject.create<Boolean>()

    fun getBusiness(id: Int): Boolean {
        // Returns CompositeDisposable.add's result: true if the request is tracked, false if
        // stop() already ran, in which case RxJava disposes it immediately.
        return subscriptions.add(
            businessApi.getBusiness(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onLoading.onNext(true) }
                .subscribe(
                    { response ->
                        business = response
                        // The field is assigned before the event is sent, so observers that call
                        // bookClass or getSchedule from this event already see the new id.
                        onBusinessLoaded.onNext(business)
                        onLoading.onNext(false)
                    },
                    { throwable ->
                        onError.onNext(throwable)
                    },
                )
        )
    }

    /**
     * Emits onLoading true but never false, on either success or failure.
     */
    fun getTransactionId(businessId: Int): Boolean {
        return subscriptions.add(
            businessApi.getTransactionId(businessId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onLoading.onNext(true) }
                .subscribe(
                    { response ->
                        response.id?.let {
                            // A response with a null id produces no event at all, not even an
                            // error.
                            onTransactionIdLoaded.onNext(it.toInt())
                        }
                    },
                    { throwable -> onError.onNext(throwable) }
                )
        )
    }

    /**
     * Does not touch onLoading. On success the session and token are written before onLoggedIn and
     * then onSuccess fire, so listeners can read them from preferences.
     */
    fun login(data: LoginData): Boolean {
        return subscriptions.add(
            userApi.login(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { userData ->
                        saveUserSession(userData.user)
                        saveUserToken(userData.auth_token)
                        onLoggedIn.onNext(true)
                        onSuccess.onNext(true)
                    },
                    { onError.onNext(it) }
                )
        )
    }

    /**
     * Stores the token under the key defined in BaseActivity, overwriting any earlier value.
     */
    private fun saveUserToken(authToken: String) {
        rxp.getString(BaseActivity.API_USER_TOKEN).set(authToken)
    }

    /**
     * Cancels only the tracked requests; disposables returned by the booking, schedule and account
     * calls keep running.
     */
    fun stop() {
        subscriptions.dispose()
    }

    /**
     * A null user writes nothing, so any previously stored user JSON stays in place.
     */
    private fun saveUserSession(user: User?) {
        user?.let {
            // The user is stored as a Gson JSON string, so whatever reads it back must deserialize
            // it with a compatible User shape.
            rxp.getString("current_api_user").set(Gson().toJson(it))
        }
    }

    fun bookClass(classId: Int, studentUserId: Int, shift: Int? = null): Disposable {
        // Reads the lateinit business, so getBusiness must have delivered a value first; otherwise
        // Kotlin throws UninitializedPropertyAccessException here, on the caller's thread, before
        // any request is made. A null id falls back to -1 through orMinusOne.
        // The caller owns this disposable: it is not added to subscriptions, so stop() will not
        // cancel this request and the caller must dispose it.
        return businessApi.bookClass(classId, business.id.orMinusOne(), studentUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
            .subscribe(
                { business ->
                    this.business = business
                    onBusinessLoaded.onNext(this.business)
                    // getSchedule subscribes synchronously here, so observers see onLoading true
                    // from the schedule request and then false from the next line, while that
                    // request is still running.
                    shift?.let { getSchedule(it) }
                    onLoading.onNext(false)
                },
                { throwable ->
                    onError.onNext(throwable)
                }
            )
    }

    /**
     * Behaves like bookClass, including the optional schedule refresh, but calls bookAllClasses on
     * the API.
     */
    fun bookAllClasses(classId: Int, studentUserId: Int, shift: Int? = null): Disposable {
        return businessApi.bookAllClasses(classId, business.id.orMinusOne(), studentUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
            .subscribe(
                { business ->
                    this.business = business
                    onBusinessLoaded.onNext(this.business)
                    // Runs after the field is replaced, so the schedule is fetched for the
                    // business id just returned.
                    shift?.let { getSchedule(it) }
                    onLoading.onNext(false)
                },
                { throwable ->
                    onError.onNext(throwable)
                }
            )
    }

    /**
     * Mirrors bookClass, calling unBookClass on the API.
     */
    fun unBookClass(classId: Int, studentUserId: Int, shift: Int? = null): Disposable {
        return businessApi.unBookClass(classId, business.id.orMinusOne(), studentUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
            .subscribe(
                { business ->
                    this.business = business
                    onBusinessLoaded.onNext(this.business)
                    shift?.let { getSchedule(it) }
                    onLoading.onNext(false)
                },
                { throwable ->
                    onError.onNext(throwable)
                }
            )
    }

    fun getSchedule(shift: Int): Disposable {
        // The business id is read when this is called. A null id is sent as -1.
        return businessApi.getSchedule(business.id.orMinusOne(), shift)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
            .subscribe(
                { scheduleResponse ->
                    onScheduleLoaded.onNext(scheduleResponse)
                    onLoading.onNext(false)
                },
                { throwable -> onError.onNext(throwable) }
            )
    }

    fun createAccount(): Disposable {
        // On success the returned Business replaces the field and is re-emitted through
        // onBusinessLoaded, just as a booking result is.
        return businessApi.createAccount(business.id.orMinusOne())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
            .subscribe(
                { business ->
                    this.business = business
                    onBusinessLoaded.onNext(this.business)
                    onLoading.onNext(false)
                },
                { throwable -> onError.onNext(throwable) }
            )
    }
}
