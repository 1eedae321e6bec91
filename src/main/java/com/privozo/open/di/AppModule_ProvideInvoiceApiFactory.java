/*
 * Holds one AppModule and one Application provider. It exposes InvoiceApi both through the
 * instance method get() and through the static provideInvoiceApi, which needs no factory object.
 * Nothing is cached between calls.
 */
package com.privozo.open.di;

import android.app.Application;

import com.privozo.open.repository.network.invoice.InvoiceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts AppModule.provideInvoiceApi to a Factory of InvoiceApi, passing the Application on each
 * get().
 */
public final class AppModule_ProvideInvoiceApiFactory implements Factory<InvoiceApi> {
  /**
   * The same module is used by every get() call, so any state the module keeps carries across
   * calls.
   */
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideInvoiceApiFactory(AppModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public InvoiceApi get() {
    return provideInvoiceApi(module, applicationProvider.get());
  }

  public static AppModule_ProvideInvoiceApiFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideInvoiceApiFactory(module, applicationProvider);
  }

  public static InvoiceApi provideInvoiceApi(AppModule module, Application application) {
    // Rejects a null InvoiceApi with NullPointerException before it can reach a consumer.
    return Preconditions.checkNotNullFromProvides(module.provideInvoiceApi(application));
  }
}
