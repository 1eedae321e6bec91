/*
 * Supplies PaymentActivityViewModel objects for Dagger from five providers: the user, business,
 * payment and ticket APIs plus RxSharedPreferences. create() stores the providers, and get()
 * resolves all five in that order and passes them to newInstance, which alone calls the view-model
 * constructor. Adding a dependency means changing the fields, both parameter lists of the
 * constructor and create(), get() and newInstance together.
 */
package com.privozo.open.activity.payment;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.privozo.open.repository.network.Login.UserApi;
import com.privozo.open.repository.network.business.BusinessApi;
import com.privozo.open.repository.network.payment.PaymentApi;
import com.privozo.open.repository.resources.TicketApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentActivityViewModel_Factory implements Factory<PaymentActivityViewModel> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<BusinessApi> businessApiProvider;

  private final Provider<PaymentApi> paymentApiProvider;

  private final Provider<TicketApi> ticketApiProvider;

  private final Provider<RxSharedPreferences> rxpProvider;

  public PaymentActivityViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<BusinessApi> businessApiProvider, Provider<PaymentApi> paymentApiProvider,
      Provider<TicketApi> ticketApiProvider, Provider<RxSharedPreferences> rxpProvider) {
    this.userApiProvider = userApiProvider;
    this.businessApiProvider = businessApiProvider;
    this.paymentApiProvider = paymentApiProvider;
    this.ticketApiProvider = ticketApiProvider;
    this.rxpProvider = rxpProvider;
  }

  @Override
  public PaymentActivityViewModel get() {
    // Each call queries every provider and constructs a fresh view model, since nothing is cached
    // in this factory.
    return newInstance(userApiProvider.get(), businessApiProvider.get(), paymentApiProvider.get(), ticketApiProvider.get(), rxpProvider.get());
  }

  public static PaymentActivityViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<BusinessApi> businessApiProvider, Provider<PaymentApi> paymentApiProvider,
      Provider<TicketApi> ticketApiProvider, Provider<RxSharedPreferences> rxpProvider) {
    return new PaymentActivityViewModel_Factory(userApiProvider, businessApiProvider, paymentApiProvider, ticketApiProvider, rxpProvider);
  }

  /**
   * The parameter order here fixes the order get() must follow and mirrors the constructor call
   * below.
   */
  public static PaymentActivityViewModel newInstance(UserApi userApi, BusinessApi businessApi,
      PaymentApi paymentApi, TicketApi ticketApi, RxSharedPreferences rxp) {
    return new PaymentActivityViewModel(userApi, businessApi, paymentApi, ticketApi, rxp);
  }
}
