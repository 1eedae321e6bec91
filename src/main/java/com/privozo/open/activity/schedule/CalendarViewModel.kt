/*
 * Runs the class-schedule screen's network calls: each public method sends one request through the
 * injected APIs, runs it on the io scheduler and delivers the outcome on the Android main thread.
 * Results are not returned; they are pushed into the PublishSubject fields, so the screen must
 * subscribe to those before it calls a method, because a PublishSubject drops anything emitted
 * while nobody listens. Booking actions emit onReloadSchedule to tell the screen to fetch the
 * schedule again. The caller owns each returned Disposable and can dispose it to cancel a call
 * still in flight.
 */
package com.privozo.open.activity.schedule

import androidx.lifecycle.ViewModel
import com.privozo.open.repository.network.business.Business
import com.privozo.open.repository.network.business.BusinessApi
import com.privozo.open.repository.resources.ClassApi
import com.privozo.open.repository.resources.ClassTypeApi
import com.privozo.open.repository.resources.ClassTypeOpen
import com.privozo.open.repository.resources.ScheduleResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class CalendarViewModel @Inject constructor(
        private val classApi: ClassApi,
        private val classTypeApi: ClassTypeApi,
        private val businessApi: BusinessApi
) : ViewModel() {

    /**
     * Set only by a successful getBusiness; bookClass results are emitted but never stored here.
     */
    private lateinit var business: Business
    /**
     * Gets the Throwable from any failed call in this class; after that error the call's
     * subscription ends.
     */
    val onError = PublishSubject.create<Throwable>()
    val onSuccess = PublishSubject.create<Boolean>()
    val onLoggedIn = PublishSubject.create<Boolean>()
    val onLoading = PublishSubject.create<Boolean>()
    val onReloadSchedule = PublishSubject.create<Boolean>()
    val onScheduleLoaded = PublishSubject.create<ScheduleResponse>()
    val onShowMessage = PublishSubject.create<String>()
    val onShowTicketOptions = PublishSubject.create<Business>()
    val onBusinessLoaded = PublishSubject.create<Business>()

    fun getBusiness(id: Int): Disposable {
        return businessApi.getBusiness(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs on the caller's thread as soon as subscribe is called, before the
                    // request starts on the io scheduler.
                    onLoading.onNext(true)
                }
                .subscribe(
                        {
                            // Keeps the loaded business in the field, then sends the same object
                            // to the screen.
                            business = it
                            onBusinessLoaded.onNext(business)
                        },
                        {
                            onError.onNext(it)
                        }
                )
    }
    /**
     * Passes shift and businessId unchanged to clientSchedule and emits the whole response on
     * onScheduleLoaded.
     */
    fun weekClasses(shift: Int, businessId: Int): Disposable {
        return classApi.clientSchedule(shift, businessId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    onLoading.onNext(true)
                }
                .subscribe(
                        {
                            // The schedule goes out before the loading flag is cleared, so the
                            // screen already has data when it hides its progress state.
                            onScheduleLoaded.onNext(it)
                            onLoading.onNext(false)
                        },
                        {
                            onError.onNext(it)
                        }
                )
    }

    /**
     * Unlike the other methods, this returns the Observable without subscribing, so no request is
     * made until the caller subscribes, and results and errors go to that subscriber rather than
     * to the subjects.
     */
    fun getClassTypes(businessId: Int): Observable<List<ClassTypeOpen>> {
        return classTypeApi.getClassTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * ticketId is forwarded to the API as given, null included; the response is a Business that is
     * re-emitted on onBusinessLoaded.
     */
    fun bookClass(classId: Int, studentUserId: Int, shift: Int? = null, businessId: Int, ticketId: Int? = null): Disposable {
        return businessApi.bookClass(classId, businessId, studentUserId, ticketId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    onLoading.onNext(true)
                }
                .subscribe(
                        {
                            onReloadSchedule.onNext(true)
                            onLoading.onNext(false)
                            onBusinessLoaded.onNext(it)
                            // A null ticket list counts as zero. With 2 tickets and a message, the
                            // chooser is shown. With 1 ticket, or none, only the message is shown.
                            // With 2 tickets and no message, nothing is shown.
                            if ((it.availableTickets?.count() ?: 0) > 1) { //show chooser for tickets if more than one
                                if(it.message != null) {
                                    onShowTicketOptions.onNext(it)
                                }
                            } else {
                                it.message?.let { message ->
                                    onShowMessage.onNext(message)
                                }
                            }
                        },
                        {
                            onError.onNext(it)
                        }
                )
    }

    /**
     * Success asks for a schedule reload, clears loading, then shows the server's message if the
     * response has one.
     */
    fun joinWaitingList(classId: Int, studentUserId: Int, shift: Int? = null, businessId: Int): Disposable {
        return businessApi.joinWaitingList(classId, businessId, studentUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    onLoading.onNext(true)
                }
                .subscribe(
                        {
                            onReloadSchedule.onNext(true)
                            onLoading.onNext(false)
                            it.message?.let { message ->
                                onShowMessage.onNext(message)
                            }
                        },
                        {
                            onError.onNext(it)
                        }
                )
    }

    /**
     * Follows the same success order as joinWaitingList: reload, clear loading, optional message.
     */
    fun leaveWaitingList(classId: Int, studentUserId: Int, shift: Int? = null, businessId: Int): Disposable {
        return businessApi.leaveWaitingList(classId, businessId, studentUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    onLoading.onNext(true)
                }
                .subscribe(
                        {
                            onReloadSchedule.onNext(true)
                            onLoading.onNext(false)
                            it.message?.let { message ->
                                onShowMessage.onNext(message)
                            }
                        },
                        {
                            onError.onNext(it)
                        }
                )
    }

    /**
     * Follows the same flow for the API's book-all call; what counts as all is decided by the
     * server.
     */
    fun bookAllClasses(classId: Int, studentUserId: Int, shift: Int? = null, businessId: Int): Disposable {
        return businessApi.bookAllClasses(classId, businessId, studentUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    onLoading.onNext(true)
                }
                .subscribe(
                        {
                            onReloadSchedule.onNext(true)
                            onLoading.onNext(false)
                            it.message?.let { message ->
                                onShowMessage.onNext(message)
                            }
                        },
                        {
                            onError.onNext(it)
                        }
                )
    }

    /**
     * On success it requests a schedule reload and shows the server's message if there is one.
     */
    fun unBookClass(classId: Int, studentUserId: Int, shift: Int? = null, businessId: Int): Disposable {
        return businessApi.unBookClass(classId, businessId, studentUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    onLoading.onNext(true)
                }
                .subscribe(
                        {
                            onReloadSchedule.onNext(true)
                            it.message?.let { message ->
                                onShowMessage.onNext(message)
                            }
                        },
                        {
                            onError.onNext(it)
                        }
                )
    }

}
