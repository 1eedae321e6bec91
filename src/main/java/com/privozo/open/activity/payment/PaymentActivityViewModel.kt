/*
 * Loads one business and lets the screen create payment intents and send tickets against it,
 * reporting results through PublishSubjects that the UI observes. getBusiness must succeed before
 * sendTicket is called, because sendTicket reads the business it stores. Only getBusiness's
 * subscription is kept here and disposed by stop. The other two calls return streams that the
 * caller subscribes to and owns.
 */
package com.privozo.open.activity.payment

import androidx.lifecycle.ViewModel
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.repository.network.Login.UserApi
import com.privozo.open.repository.network.business.Business
import com.privozo.open.repository.network.business.BusinessApi
import com.privozo.open.repository.network.payment.PaymentApi
import com.privozo.open.repository.resources.TicketApi
import com.privozo.open.repository.resources.TicketOpen
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.util.HashMap
import javax.inject.Inject

class PaymentActivityViewModel @Inject constructor(
    private val userApi: UserApi,
    private val businessApi: BusinessApi,
    private val paymentApi: PaymentApi,
    private val ticketApi: TicketApi,
    val rxp: RxSharedPreferences
) : ViewModel() {
    private val subscriptions = CompositeDisposable()
    val onError: PublishSubject<Throwable> = PublishSubject.create()
    val onSuccess: PublishSubject<Boolean> = PublishSubject.create()
    val onLoggedIn: PublishSubject<Boolean> = PublishSubject.create()
    val onLoading: PublishSubject<Boolean> = PublishSubject.create()
    val onClose: PublishSubject<Boolean> = PublishSubject.create()
    val onBusinessLoaded: PublishSubject<Business> = PublishSubject.create()
    /**
     * Set only in getBusiness's success callback, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var business : Business
    val onStateChanged: PublishSubject<Boolean> = PublishSubject.create()


    fun getBusiness(id : Int): Boolean {
        val subscription = businessApi.getBusiness(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                onLoading.onNext(true)
            }.subscribe({
                business = it
                onBusinessLoaded.onNext(business)
            }, {
                // Failures go to onError instead of crashing the stream, and business stays unset.
                onError.onNext(it)
            })

        // CompositeDisposable.add returns false and disposes the request if stop has already run,
        // so false means nothing will be delivered.
        return subscriptions.add(subscription)
    }

    fun stop() {
        // Disposes the container for good, so any later getBusiness call is cancelled at once
        // rather than tracked.
        subscriptions.dispose()
    }

    /**
     * Nothing is sent until the caller subscribes, and that subscription is not added to
     * subscriptions.
     */
    fun createPaymentIntent(params : HashMap<String,Any>): Observable<ResponseBody> {
        return paymentApi.createPaymentIntent(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun sendTicket(ticket: TicketOpen, userId: Int): Observable<Business> {
        return businessApi.createTicket(ticket.studentId.orMinusOne(), business.id.orMinusOne(), userId, ticket)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // This fires each time a caller subscribes, so subscribing twice sends two
                // tickets.
                onLoading.onNext(true)
            }
    }
}
