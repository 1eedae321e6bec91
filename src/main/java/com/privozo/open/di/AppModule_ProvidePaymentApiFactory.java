/*
 * Wraps AppModule.providePaymentApi in a Dagger Factory for PaymentApi. The factory keeps the
 * module and an Application provider. Every get() fetches the Application and calls the module
 * method anew.
 */
package com.privozo.open.di;

import android.app.Application;

import com.privozo.open.repository.network.payment.PaymentApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts AppModule.providePaymentApi to a Factory, passing the Application from its provider on each get().
 */
public final class AppModule_ProvidePaymentApiFactory implements Factory<PaymentApi> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvidePaymentApiFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PaymentApi get() {
    return providePaymentApi(module, applicationProvider.get());
  }

  public static AppModule_ProvidePaymentApiFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvidePaymentApiFactory(module, applicationProvider);
  }

  public static PaymentApi providePaymentApi(AppModule module, Application application) {
    // A null result from the module method makes checkNotNullFromProvides throw
    // NullPointerException here, not later at the point of use.
    return Preconditions.checkNotNullFromProvides(module.providePaymentApi(application));
  }
}
